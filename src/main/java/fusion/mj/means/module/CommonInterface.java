package fusion.mj.means.module;

import android.app.Activity;

import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

/**
* @Description: SDK Module接口
*/
public interface CommonInterface extends ModuleIdentity {
     /**
      * ModuleLoader uses this value, through ModuleType.CHANNEL, as the map key for the channel
      * class name, so changing it changes that key for both together.
      */
     int MODULE_TYPE = 1;

    int getChannelId();

    String getChannelVersion();

    String getChannelName();

    /**
     * 下载包Id
     * @return
     */
    String getGamePackageId();

    /**
     * Implementations are built through a no-argument constructor, so setup that needs an Activity
     * belongs here.
     */
    void initModule(Activity activity, FusionsdkListener callback);

    /**
     * 用户登录
     *
     * @param activity
     */
    void login(Activity activity);

    /**
     * 注销/用户登出
     * isLoginOut 是否登出
     * @param activity
     */
    void logout(Activity activity, boolean isLoginOut);

    /**
     * 验证用户实名信息
     *
     * @param activity
     */
    void checkRealNameInfo(Activity activity, CheckRealNameInfo info);

    /**
     * 获取用户实名认证信息
     *
     * @param activity
     */
    void onGetRealNameInfo(Activity activity, RealNameCallback callback);

    /**
     * 上报玩家在游戏中的帐号在线时长
     *
     * @param activity
     * @param accountOnlineTime 玩家帐号在线时长
     */
    void uploadAccountTimes(Activity activity, long accountOnlineTime);

    /**
     * 提交接口
     * @param activity
     * @param extraData
     */
    void submitData(Activity activity, FusionUserExtraData extraData);

    /**
     * This interface fixes no format for either string; each implementation decides how to read
     * them.
     */
    void optcApi(String methodName, String params);

    /**
     * 用户调用充值接口
     * @param activity
     * @param payParams
     */
    void pay(Activity activity, FusionPayParams payParams);

    /**
     * 退出
     *
     * @param activity
     */
    void exit(Activity activity);

    /**
     * 显示悬浮窗
     *
     * @param activity
     */
    void showFloatView(Activity activity);

    /**
     * 隐藏悬浮窗
     * @param activity
     */
    void hideFloatView(Activity activity);
}
