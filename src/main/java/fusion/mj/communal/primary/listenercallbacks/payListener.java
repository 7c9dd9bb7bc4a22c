/*
 * Reports a channel payment outcome as success or failure, each with a message.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * 渠道支付结果回调
 */
public interface payListener {
    void onPaySuc(String message);

    void onPayFail(String message);
}
