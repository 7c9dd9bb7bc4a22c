/*
 * Both methods take the same code and msg pair, so only the method chosen tells success from
 * failure.
 */
package fusion.mj.means.callback;

/**
 * 通用结果回调，带结果码和信息
 */
public interface ICommonCallBack {

    void onSuccess(int code, String msg);

    void onFailed(int code, String msg);
}
