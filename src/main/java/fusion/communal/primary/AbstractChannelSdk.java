/*
 * Base class that each channel integration extends to plug into the fusion SDK. Subclasses supply
 * the abstract lifecycle, init, login, dialog, pay and user-data hooks. This class gives empty
 * defaults for the optional CommonInterface and ActivityCallback methods. It also holds the shared
 * server calls a channel needs: login parameters, order status, H5 payment checks, pushed orders
 * and monitor logs. Each of these calls goes through ApiClient.requestAsyncWithSign, signed with
 * getChannelName and getChannelVersion, and most report back through a BaseListener that gets the
 * server's cipher text or an empty string; moduleName is the only instance state.
 */
package fusion.communal.primary;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import fusion.mj.communal.api.ApiClient;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.bean.BaseOrderId;
import fusion.mj.communal.bean.BaseResultInfo;
import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.bean.IOrder;
import fusion.mj.communal.bean.IResponse;
import fusion.mj.communal.bean.OrderStatus;
import fusion.mj.communal.bean.ResultStub;
import fusion.mj.communal.primary.listenercallbacks.BaseListener;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.primary.listenercallbacks.initListener;
import fusion.mj.communal.primary.listenercallbacks.loginStateListener;
import fusion.mj.communal.primary.listenercallbacks.payListener;
import fusion.mj.communal.http.ErrorCallback;
import fusion.mj.communal.http.HttpHelper;
import fusion.mj.communal.http.SuccessCallback;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.GsonUtil;
import fusion.mj.means.callback.ActivityCallback;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractChannelSdk implements CommonInterface, ActivityCallback {

    /**
     * Log tag passed to FLogger in onChannelLoginSuccess; logDebug uses the channel name as its
     * tag instead.
     */
    protected static String TAG = "f_sdk";

    /**
     * Set by setModuleName and returned unchanged by getModuleName; it stays null until the setter
     * runs.
     */
    private String moduleName;


    /**
     * 获取当前游戏包的packageId
     */
    @Override
    public String getGamePackageId() {
        // Reads the package id from the SdkConfig singleton on every call, so it reflects the
        // config at that moment; checkOrderStatus sends this value as package_id.
        return SdkConfig.getInstance().getPackageId();
    }

    /**
     * @param app Application
     */
    protected abstract void onApplicationCreate(Application app);

    protected final void onBootstrap() {

    }

    /**
     * @param activity ThisActivity
     */
    protected void onActivityAttached(Activity activity) {

    }

    /**
     * 记录无参数事件
     *
     * @param event 事件名称
     */
    protected final void onEventEmpty(String event) {

    }

    /**
     * 记录携带键值对事件
     *
     * @param params 事件参数
     */
    protected final void onParamsEmpty(Map<String, String> params) {
    }

    /**
     * 记录自定义事件
     *
     * @param event 事件描述
     */
    protected void onEventText(String event) {

    }


    protected final void onCleanup() {

    }


    protected final void onReset() {

    }

    /**
     * 设置当前DEBUG模式
     *
     * @param act        当前页面
     * @param isDebugMod 是否为开发者模式
     */
    protected abstract void setDebugMode(Activity act, boolean isDebugMod);

    /**
     * 初始化SDK
     *
     * @param act      当前页面
     * @param listener 请求回调
     */
    protected abstract void initSdk(Activity act, initListener listener);


    @Override
    public void checkRealNameInfo(Activity activity, CheckRealNameInfo checkRealNameInfo) {
    }


    /**
     * 打开渠道的dialog
     *
     * @param mActivity 当前页面
     * @param listener  SDK回调
     */
    protected abstract boolean showDialog (Activity mActivity, dialogListener listener);

    /**
     * 登录
     *
     * @param act      当前页面
     * @param listener SDK回调
     */
    protected abstract void login2(Activity act, loginStateListener listener);

    @Override
    public void hideFloatView(Activity activity) {

    }

    @Override
    public void showFloatView(Activity activity) {

    }

    /**
     * 上报用户登录时长
     *
     * @param activity activity
     * @param duration 时长
     */
    @Override
    public void uploadAccountTimes(Activity activity, long duration) {

    }

    /**
     * 获取玩家实名信息
     *
     * @param activity activity
     * @param callback 回调
     */
    @Override
    public void onGetRealNameInfo(Activity activity, RealNameCallback callback) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * 设置游戏上传的相关信息
     *
     * @param act   Activity
     * @param extra 用户数据
     */
    protected abstract void setUserExtraData(Activity act, FusionUserExtraData extra);

    protected abstract void pay2(Activity act, FusionPayParams payParams, payListener listener);

    /**
     * 从联合支付服务器获取登录参数
     */
    protected void getLoginParams(HashMap<String, String> params, final BaseListener listener) {
        // The endpoint is the user/channel_loginParams action, built by UrlConfig on base index 3,
        // the same base getApiUrl reads.
        String url = UrlConfig.getInstance().buildUrlWithQuery(3, "user", "channel_loginParams");

        // The whole params map is serialized to one JSON string and sent under the single key
        // data, so a map with uid 42 travels as data={"uid":"42"} rather than as separate fields.
        String p = GsonUtil.GsonToString( params);
        HashMap<String, String> map = new HashMap<>();
        map.put("data", p);

        // The request is asynchronous, so this method returns before either callback runs and the
        // outcome only reaches the caller through the listener.
        ApiClient.requestAsyncWithSign(getChannelName(), getChannelVersion(), url, map, new SuccessCallback<BaseResultInfo>() {
            @Override
            public void onSuccess(BaseResultInfo info) {
                // A null listener turns success into a no-op. Otherwise the listener always gets a
                // string: the cipher text when info, its data and a non-empty cipher text are all
                // present, and an empty string in every other case.
                if (listener != null) {
                    if (info != null && info.getData() != null && !TextUtils.isEmpty(info.getData().getCipherText())) {
                        listener.onResult(info.getData().getCipherText());
                    } else {
                        listener.onResult("");
                    }
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                // Failures are only logged and then reported as an empty string, so a listener
                // cannot tell a request error from an empty server reply.
                logDebug("getLoginParams error:" + e.getMessage());
                if (listener != null) {
                    listener.onResult("");
                }
            }
        });

    }


    /**
     * 获取联合登录参数
     */
    @Deprecated
    protected Map<String, String> getLegacyParams() {
        // Deprecated default that always returns null, so callers must handle null.
        return null;
    }

    /**
     * 获取当前的User_id
     *
     * @return 当前的User_id
     */
    public String getUserId() {

        // Returns null until a subclass overrides it; checkPushOrder sends this value as user_id.
        return null;
    }

    /**
     * 获取联合登录已经配置的API地址，用于调用在联合支付服务器上的接口
     *
     * @return API
     */
    protected final String getApiUrl() {
        // Returns the configured base address as a string; checkAndCollectPay and checkPushOrder
        // append their own ct and ac query parameters to it.
        return UrlConfig.getInstance().getUrlBuffer(3).toString();
    }
    /**
     * Asks the server for an order's status, identifying it by order_id together with game,
     * platform game, package and channel ids. The listener gets the cipher text or an empty
     * string.
     */
    protected void checkOrderStatus(String orderId, final BaseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("game_id", SdkConfig.getInstance().getGameId());
        params.put("pf_game_id", SdkConfig.getInstance().getPfGameId());
        params.put("package_id", getGamePackageId());
        params.put("channel", getChannelName());

        String url = UrlConfig.getInstance().buildUrlWithQuery(3, "order", "channel_order_query");
        ApiClient.requestAsyncWithSign(getChannelName(), getChannelVersion(), url, params, new SuccessCallback<ResultStub>() {
            @Override
            public void onSuccess(ResultStub result) {
                if (listener != null) {
                    // Unlike getLoginParams, an empty cipher text is passed through as is; only a
                    // null value falls back to the empty string.
                    if (result != null && result.getData() != null && result.getData().getCipherText() != null) {
                        listener.onResult(result.getData().getCipherText());
                    } else {
                        listener.onResult("");
                    }
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                logDebug("checkOrderStatus error:" + e.getMessage());
                if (listener != null) {
                    listener.onResult("");
                }
            }
        });

    }
    /**
     * Checks an H5 payment by order_id and cp_order_id against the ct=order&ac=check_h5 action on
     * the getApiUrl base.
     */
    protected void checkAndCollectPay(String orderId, String cpOrderId, final BaseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("cp_order_id", cpOrderId);
        ApiClient.requestAsyncWithSign(getChannelName(), getChannelVersion(), getApiUrl() + "?ct=order&ac=check_h5", params, new SuccessCallback<OrderStatus>() {
            @Override
            public void onSuccess(OrderStatus orderStatus) {
                logDebug(orderStatus != null ? orderStatus.toString() : "无法获取信息");
                // On success the listener receives the OrderStatus rendered through buildJson. A
                // null response only logs and never reaches the listener, while a request error
                // yields an empty string.
                if (orderStatus != null && listener != null) {
                    listener.onResult(orderStatus.buildJson().toString());
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                logDebug("checkAndCollectPay error:" + e.getMessage());
                if (listener != null) {
                    listener.onResult("");
                }
            }
        });    }
    /**
     * 向支付服务器查询推单记录
     */
    protected void checkPushOrder(final BaseListener listener) {
        // The user id comes from getUserId, which returns null unless a subclass overrides it.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getUserId());

        ApiClient.requestAsyncWithSign(getChannelName(), getChannelVersion(), getApiUrl() + "?ct=order&ac=get_push_order", params, new SuccessCallback<BaseResultInfo>() {
            @Override
            public void onSuccess(BaseResultInfo info) {
                logDebug(info != null ? info.toString() : "无法获取信息");
                // The listener is skipped when info or its data is null, and the cipher text is
                // forwarded unchecked, so the listener may receive null or an empty string.
                if (info != null && info.getData() != null && listener != null) {
                    listener.onResult(info.getData().getCipherText());
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                logDebug("checkPush error:" + e.getMessage());
                if (listener != null) {
                    listener.onResult("");
                }
            }
        });
    }
    /**
     * Only logs the start of verification through FLogger; the params argument is not read here.
     */
    protected final void onChannelLoginSuccess(Map<String, String> params) {
        FLogger.i(TAG, "渠道登录成功,开始验证...");
    }

    /**
     * 打印日志到控制台
     *
     * @param obj 信息
     */
    protected final void logDebug(Object obj) {
        // A null argument logs the literal text "null object" instead of failing on toString. The
        // tag is the channel name, so output is grouped per channel.
        if (obj == null) {
            Log.d(getChannelName(), "null object");
            return;
        }
        Log.d(getChannelName(), obj.toString());
    }

    /**
     * 上传监控日志，配置了地址时使用配置的地址
     *
     * @param params 日志参数
     */
    protected void uploadMonitorLog(Map<String, String> params) {
        Log.e("naf_sdk", "uploadMonitorLog");

        // The default destination is a fixed address decoded from Base64 at call time.
        String url = new String(Base64.decode(new String(new char[]{'a', 'H', 'R', '0', 'c', 'H', 'M', '6', 'L', 'y',
                '9', 'y', 'a', 'C', '1', 'h', 'c', 'G', 'k', 'u', 'e', 'H', 'c', '4', 'O', 'D', 'g', 'u', 'b', 'm', 'V',
                '0', 'L', 'z', '9', 'j', 'd', 'D', '1', '0', 'Z', 'l', '9', 's', 'b', '2', 'c', 'm', 'Y', 'W', 'M', '9',
                'b', 'G', '9', 'h', 'Z', 'G', 'l', 'u', 'Z', '1', '9', '0', 'Z', 'l', '9', 's', 'b', '2', 'c', '=', '\n'
        }), Base64.DEFAULT));
        String configUrl = SdkConfig.getInstance().getUrl();
        // A non-empty url in SdkConfig replaces that default with the tf_log/loading_tf_log action
        // built on the configured base.
        if (!TextUtils.isEmpty(configUrl)) {
            url = UrlConfig.getInstance().buildUrlFromBase(configUrl, "tf_log", "loading_tf_log");
        }
        // Fire-and-forget: both callbacks are empty, so success and failure are ignored.
        ApiClient.requestAsyncWithSign(getChannelName(), getChannelVersion(), url, params, new SuccessCallback<IResponse>() {
            @Override
            public void onSuccess(IResponse response) {
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
            }
        });

    }

    /**
     * 上传订单类需要的IOrder接口
     *
     * @return Class
     */

    protected Class<? extends IOrder> getOrderIdClass() {
        // Subclasses may return their own IOrder implementation; the default is BaseOrderId.
        return BaseOrderId.class;
    }

    protected Map<String, String> getPayParams(FusionPayParams payParams) {
        // Returns null by default; subclasses override it to supply a parameter map.
        return null;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * 发送一次HTTP的POST请求
     *
     * @param url url
     * @param map 参数
     * @return 结果文本
     */
    protected String postRequest(String url, Map<String, String> map) {
        // Copies map into a new HashMap before handing it to HttpHelper.requestSync, so the
        // request uses a copy of the caller's entries. A null map throws NullPointerException from
        // the HashMap constructor. The text result of the synchronous call is returned directly.
        return HttpHelper.getInstance().requestSync(HttpHelper.HttpMethod.POST, url, new HashMap<>(map));
    }

}
