/*
 * Init, login and pay each report through a success method and a failure method that carry a
 * String message, while logout and exit each have a single method.
 */
package fusion.mj.means.callback;

/**
 * 游戏实现的SDK回调，初始化、登录、登出、退出和支付结果都从这里返回
 */
public interface FusionsdkListener {

    /**
     * 初始化成功
     *
     * @param msg json，含 agreement_url、private_url、ext
     */
    void initSuc(String msg);

    void initFailed(String msg);

    /**
     * 登录验证成功
     *
     * @param msg 登录信息json
     */
    void onLoginSuc(String msg);

    void onLoginFailed(String msg);

    void onLogout(boolean isLoginOut);

    /**
     * 确认退出，回调后进程结束
     */
    void onExit();

    /**
     * @param msg json，含游戏订单号 orderId
     */
    void onPaySuc(String msg);

    /**
     * @param msg json，含游戏订单号 orderId
     */
    void onPayFail(String msg);
}
