/*
 * Sends the SDK's requests to its backend: settings fetch, init, push data, channel login
 * parameters, login, order creation, an encrypted pay link, order and channel-order queries,
 * media-report and monitoring uploads. Most methods build a parameter map and pick a URL from
 * UrlConfig by slot number plus a ct/ac action pair. They then hand off through request, which
 * adds the loaded module's channel name and version before ApiClient sends the call; replies
 * arrive on SuccessCallback/ErrorCallback and are turned into ApiCallback or BaseListener calls.
 * Results are written into shared singletons: settings and pay_url into UrlConfig, a fetched
 * string into ApiClient.extraParam, push fields into SdkConfig.
 */
package fusion.communal.primary;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import fusion.mj.communal.api.ApiClient;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.bean.BaseResultInfo;
import fusion.mj.communal.bean.ConfigData;
import fusion.mj.communal.bean.IOrder;
import fusion.mj.communal.bean.IResponse;
import fusion.mj.communal.bean.InitResult;
import fusion.mj.communal.bean.OrderStatus;
import fusion.mj.communal.bean.ResultStub;
import fusion.mj.communal.bean.ServerLoginResult;
import fusion.mj.communal.http.ErrorCallback;
import fusion.mj.communal.http.SuccessCallback;
import fusion.mj.communal.primary.listenercallbacks.ApiCallback;
import fusion.mj.communal.primary.listenercallbacks.BaseListener;
import fusion.mj.communal.utils.encode.AesUtil;
import fusion.mj.communal.utils.encode.MD5Provider;
import fusion.mj.communal.utils.various.AppChannelInfo;
import fusion.mj.communal.utils.various.ConfigUtil;
import fusion.mj.communal.utils.various.DeviceInfo;
import fusion.mj.communal.utils.various.DeviceParams;
import fusion.mj.communal.utils.various.ExecutorHolder;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.GsonUtil;
import fusion.mj.communal.utils.various.KeyUtils;
import fusion.mj.communal.utils.various.NetworkUtil;
import fusion.mj.communal.utils.various.UIUtil;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.module.ModuleLoader;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端请求
 */
public class ServerApi {

    /**
     * 获取服务器下发的配置信息,半小时内优先使用缓存
     * 请求在线程池中执行
     */
    public static Future<ConfigData> fetchSettings() {
        // Runs on the shared executor, so the caller gets a Future and must call get() to wait;
        // the result is null when there is no SDK context or when neither the cache nor the
        // network produced settings.
        return ExecutorHolder.getInstance().getExecutor().submit(new Callable<ConfigData>() {
            @Override
            public ConfigData call() {
                // Without a context there is nowhere to read or write the cache, so the task ends
                // with null before any request is sent.
                Context context = FusionCommonSdk.getInstance().getContext();
                if (context == null) {
                    return null;
                }

                // Cached settings JSON and the time it was stored, both read under keys that
                // cacheKey may prefix for "sy" builds.
                String cache = ConfigUtil.getString(context, cacheKey("cache_url"));
                long timestamp = ConfigUtil.getLong(context, cacheKey("cache_timestamp"));
                ConfigData result = null;
                // The cache is used only while it is non-empty and younger than 30 * 60 * 1000 =
                // 1,800,000 ms; for example, data stored 10 minutes ago is reused, while data
                // stored 40 minutes ago falls through to the network.
                if ((System.currentTimeMillis() - timestamp) < 30 * 60 * 1000 && !TextUtils.isEmpty(cache)) {
                    try {
                        // A parse failure is caught and leaves result null, which sends control to
                        // the network path; code 0 and the message mark a cached hit as a normal
                        // success.
                        result = new Gson().fromJson(cache.trim(), ConfigData.class);
                        result.setCode(0);
                        result.setMsg("从缓存获取");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Network path: a stale cache is still consulted, but only for its "rha" field, to
                // choose which domain to ask.
                if (result == null) {
                    String domain = null;
                    if (!TextUtils.isEmpty(cache)) {
                        try {
                            // optString gives "" when "rha" is absent, and a JSONException leaves
                            // domain null; both cases are caught by the check below.
                            domain = new JSONObject(cache).optString("rha", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Any value that does not start with "http", including null or empty, falls
                    // back to the URL held in SdkConfig.
                    if (TextUtils.isEmpty(domain) || !domain.startsWith("http")) {
                        domain = SdkConfig.getInstance().getUrl();
                    }

                    String channelName = FusionCommonSdk.getInstance().getChannelName();
                    String channelVersion = FusionCommonSdk.getInstance().getChannelVersion();

                    // If either channel value is missing, both are replaced from the loaded
                    // module, so name and version always come from the same source.
                    if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(channelVersion)) {
                        channelName = ModuleLoader.getInstance().getModule(context).getChannelName();
                        channelVersion = ModuleLoader.getInstance().getModule(context).getChannelVersion();
                    }
                    // Base parameters carry the chosen channel name and version; requestObject
                    // sends them synchronously, which is fine because this code is already on a
                    // worker thread.
                    Map<String, String> params = ApiClient.buildBaseParams(context, channelName, channelVersion);
                    // The "api_url"/"get_setting" pair is appended to whichever domain was chosen
                    // above, not to a fixed slot.
                    String url = UrlConfig.getInstance().buildUrlFromBase(domain, "api_url", "get_setting");
                    result = ApiClient.requestObject(url, params, ConfigData.class);
                    // Only a reply with data refreshes the cache; its cipher text is the same
                    // payload later parsed from cache and searched for "rha", and the new
                    // timestamp starts a fresh 30-minute window.
                    if (result != null && result.getData() != null) {
                        ConfigUtil.putString(context, cacheKey("cache_url"), result.getData().getCipherText());
                        ConfigUtil.putLong(context, cacheKey("cache_timestamp"), System.currentTimeMillis());
                    }
                }
                if (result != null) {
                    // Both cached and fresh results are loaded into UrlConfig through buildJson
                    // before returning, so a cache hit configures URLs the same way a network hit
                    // does.
                    UrlConfig.getInstance().loadFromJson(result.buildJson());
                    return result;
                }
                return null;
            }
        });
    }

    /**
     * Gives "sy"/"SY" builds their own cache entries by prefixing "sy_", e.g. "cache_url" becomes
     * "sy_cache_url"; any other SDK key returns the key unchanged.
     */
    private static String cacheKey(String key) {
        String sdkKey = FusionCommonSdk.getKey();
        if (sdkKey.equals("sy") || sdkKey.equals("SY")) {
            FLogger.e("SY缓存");
            return "sy_" + key;
        }
        return key;
    }

    /**
     * 初始化
     */
    public static void init(final Activity activity, final ApiCallback<InitResult> callback) {
        // With no network the user gets a toast and the callback fails at once with -1; nothing is
        // requested.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            UIUtil.toastShortOnMain(activity, "检测到无网络...");
            callback.onFailed(-1, "无网络");
            return;
        }

        // One-time background fetch into ApiClient.extraParam, skipped once it holds a value; it
        // uses URL slot 15, or a fixed fallback address when that slot is empty.
        if (TextUtils.isEmpty(ApiClient.extraParam)) {
            StringBuffer urlbuf = UrlConfig.getInstance().getUrlBuffer(15);
            final String url;
            if (TextUtils.isEmpty(urlbuf.toString())) {
                url = "https://pv.sohu.com/cityjson?ie=utf-8";
            } else {
                url = urlbuf.toString();
            }
            // This runs concurrently with the init request below, so the init request may go out
            // before extraParam is filled.
            ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ApiClient.extraParam = NetworkUtil.fetchContent(activity, url);
                }
            });
        }

        // Device parameters form the init body, sent to URL slot 3 with the "init" action.
        Map<String, String> params = DeviceParams.buildParams(activity);
        String url = UrlConfig.getInstance().buildUrlWithQuery(3, "init", "");

        request(url, params, new SuccessCallback<InitResult>() {
            @Override
            public void onSuccess(InitResult response) {
                // The three checks turn a missing response, data or cipher text into separate
                // failure messages, all with code -1, before the server code is examined.
                if (response == null) {
                    callback.onFailed(-1, "服务端返回异常");
                    return;
                }

                if (response.getData() == null) {
                    callback.onFailed(-1, "解析数据异常");
                    return;
                }

                if (response.getData().getCipherText() == null) {
                    callback.onFailed(-1, "解析数据D异常");
                    return;
                }

                // Only code 0 counts as success; a "pay_url" in the payload replaces
                // UrlConfig.defaultBaseUrl, and a payload that is not valid JSON is only logged
                // while success is still reported.
                if (response.getCode() == 0) {
                    try {

                        //如果包含pay_url
                        JSONObject jsonObject = new JSONObject(response.getData().getCipherText());
                        if (jsonObject.has("pay_url")) {
                            UrlConfig.defaultBaseUrl = jsonObject.getString("pay_url");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(response);
                    FLogger.e("" + response);
                } else {
                    // A nonzero server code shows a toast and fails with -1; the server's own code
                    // and message are not passed on.
                    UIUtil.toastShortOnMain(activity, "平台初始化失败,请检查网络重启再试");
                    FLogger.i("回调cp 初始化接口请求失败");
                    callback.onFailed(-1, "初始化接口请求失败");
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                // Transport errors report -1 with only the exception message.
                callback.onFailed(-1, error.getMessage());
            }
        });

    }

    /**
     * 查询是否需要媒体上报
     */
    public static void reportMedia(String userId) {
        // Asks whether media reporting applies to this user and stores the answer through
        // AppChannelInfo.
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // The URL is the slot 3 base with a literal query appended, rather than one built by
        // buildUrlWithQuery.
        ServerApi.request(ServerApi.getBaseUrl() + "?ct=tf_monitor&ac=media_report",
                params, new SuccessCallback<BaseResultInfo>() {
                    @Override
                    public void onSuccess(BaseResultInfo response) {
                        Log.d("media_report", null != response ? response.toString() : "无法获取信息");
                        if (null != response && null != response.getData()) {
                            String data = response.getData().getCipherText();
                            try {
                                JSONObject json = new JSONObject(data);
                                // A missing "is_report" defaults to true, so reporting stays on
                                // unless the server sends false; invalid JSON leaves the stored
                                // flag untouched.
                                boolean isReport = json.optBoolean("is_report", true);
                                Log.d("media_report", "isReport:" + isReport);
                                AppChannelInfo.setReport(FusionCommonSdk.getInstance().getContext(), isReport);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new ErrorCallback() {

                    // Errors are ignored, so a failed query leaves the earlier report setting in
                    // place.
                    @Override
                    public void onError(Exception error) {
                    }
                });
    }

    /**
     * 获取关键推送信息
     */
    public static void fetchPushData() {
        // URL slot 16 with no body parameters; the reply only updates SdkConfig and nobody is
        // notified.
        String url = UrlConfig.getInstance().buildUrlWithQuery(16, "tf_match", "push_data");
        request(url, null, new SuccessCallback<InitResult>() {
            @Override
            public void onSuccess(InitResult response) {
                if (response != null) {
                    if (response.getData() != null) {
                        if (response.getData().getCipherText() != null) {
                            try {
                                JSONObject json = new JSONObject(response.getData().getCipherText());
                                // Each of the first three fields is copied only when present,
                                // non-empty and not "0", so "0" counts as no value and keeps the
                                // current setting.
                                if (json.has("tf_planid")) {
                                    String planid = json.getString("tf_planid");
                                    if (!TextUtils.isEmpty(planid) && !"0".equals(planid))
                                        SdkConfig.getInstance().setTfPlanId(planid);
                                }
                                if (json.has("tf_pfname")) {
                                    String pfname = json.getString("tf_pfname");
                                    if (!TextUtils.isEmpty(pfname) && !"0".equals(pfname))
                                        SdkConfig.getInstance().setTfPfName(pfname);
                                }
                                if (json.has("package_id")) {
                                    String packageId = json.getString("package_id");
                                    if (!TextUtils.isEmpty(packageId) && !"0".equals(packageId))
                                        SdkConfig.getInstance().setPackageId(packageId);
                                }
                                // tf_match only has to be non-empty, so unlike the fields above a
                                // "0" is stored as the channel.
                                if (json.has("tf_match")) {
                                    String channel = json.getString("tf_match");
                                    if (!TextUtils.isEmpty(channel))
                                        SdkConfig.getInstance().setChannel(channel);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {

            }
        });
    }

    /**
     * 获取渠道登录参数
     */
    public static void fetchLoginParams(HashMap<String, String> ext, final BaseListener listener) {
        // The caller's ext map is serialized to JSON and sent as a single "data" field.
        String param = GsonUtil.GsonToString(ext);
        HashMap<String, String> params = new HashMap<>();
        params.put("data", param);

        String url = UrlConfig.getInstance().buildUrlWithQuery(3, "user", "channel_loginParams");
        request(url, params, new SuccessCallback<BaseResultInfo>() {
            @Override
            public void onSuccess(BaseResultInfo response) {
                // The listener always gets a string, the cipher text or "" when the reply has none
                // or the request fails; with a null listener nothing is reported.
                if (listener != null) {
                    if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getCipherText())) {
                        listener.onResult(response.getData().getCipherText());
                    } else {
                        listener.onResult("");
                    }
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                if (listener != null) {
                    listener.onResult("");
                }
            }
        });
    }

    /**
     * 登录
     */
    public static void login(final Map<String, String> paramsMap, final ApiCallback<ServerLoginResult> callback) {
        // A null or empty map fails at once with -1 so no empty login is sent.
        if (paramsMap == null || paramsMap.isEmpty()) {
            FLogger.e("参数为空,停止验证");
            callback.onFailed(-1, "参数为空,停止验证");
            return;
        }
        // Same single "data" wrapper as fetchLoginParams, sent to slot 3 with "user"/"login".
        String param = GsonUtil.GsonToString(paramsMap);
        HashMap<String, String> params = new HashMap<>();
        params.put("data", param);
        String url = UrlConfig.getInstance().buildUrlWithQuery(3, "user", "login");
        request(url, params, new SuccessCallback<ServerLoginResult>() {
            @Override
            public void onSuccess(ServerLoginResult result) {
                FLogger.d("验证结果:" + result);

                // 验证失败
                if (result.getCode() != 0) {
                    // A nonzero code is passed through with the server message, or "验证失败" when
                    // that message is empty.
                    callback.onFailed(result.getCode(), TextUtils.isEmpty(result.getMsg()) ? "验证失败" : result.getMsg());
                    return;
                }

                // Code 0 alone is not enough: an empty user id is still reported as failure -1.
                if (TextUtils.isEmpty(result.getUser_id())) {
                    //没有登录成功
                    FLogger.i("回调 cp 验证失败 uid is null");
                    callback.onFailed(-1, "验证失败  uid is null!");
                } else {
                    //登录成功
                    callback.onSuccess(result);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                Log.e("f_sdk", "onErrorResponse: " + error.getMessage());
                // The network error text is only logged; the caller receives a fixed user-facing
                // message.
                callback.onFailed(-1, "网络正在开小差，请稍后再试");
            }
        });
    }

    /**
     * 创建订单,结果按传入的类型解析
     */
    public static void createOrder(final FusionPayParams params, String userId, Map<String, String> ext, final Class<? extends IOrder> clz, final ApiCallback<IOrder> callback) {
        // Values are copied from FusionPayParams one to one; role level and price are joined with
        // "" to make strings, and ext is sent as JSON text.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("ext", GsonUtil.GsonToString(ext));
        paramsMap.put("user_id", userId);
        paramsMap.put("server_id", params.getServerId());
        paramsMap.put("server_name", params.getServerName());
        paramsMap.put("role_id", params.getRoleId());
        paramsMap.put("role_name", params.getRoleName());
        paramsMap.put("role_level", "" + params.getRoleLevel());
        paramsMap.put("amount", "" + params.getTotalPrice());
        paramsMap.put("notify_url", params.getCallBackUrl());
        paramsMap.put("callback_info", params.getExtension());
        paramsMap.put("cp_product_id", params.getProductId());
        paramsMap.put("cp_product_name", params.getProductName());
        paramsMap.put("cp_product_desc", params.getProductDesc());
        paramsMap.put("cp_order_id", params.getOrderId());
        String url;
        // Slot 17 is used when it has content, otherwise slot 3, with the same "pay"/"make_order"
        // action.
        StringBuffer stringBuffer = UrlConfig.getInstance().getUrlBuffer(17);
        if (stringBuffer != null && !TextUtils.isEmpty(stringBuffer)) {
            url = UrlConfig.getInstance().buildUrlWithQuery(17, "pay", "make_order");
        } else {
            url = UrlConfig.getInstance().buildUrlWithQuery(3, "pay", "make_order");
        }
        // Unlike request, this takes the raw string reply so the caller's class clz decides which
        // IOrder type is parsed.
        ApiClient.requestAsyncWithChannel(url, paramsMap,
                new SuccessCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Any parse exception is caught and reported as -1 with its message
                            // instead of reaching the caller.
                            IOrder orderBean = ApiClient.parseResult(response, clz);
                            if (orderBean.getCode() != 0) {
                                String msg = "";
                                if (TextUtils.isEmpty(orderBean.getMsg())) {
                                    msg = "";
                                } else {
                                    msg = orderBean.getMsg();
                                }
                                // A failure message embeds code and message, e.g. code 1002 with
                                // an empty message gives "订单获取失败 code：1002  msg:".
                                String str = "订单获取失败 code：" + orderBean.getCode() + "  msg:" + msg;
                                FLogger.e(str);
                                callback.onFailed(orderBean.getCode(), str);
                            } else {
                                callback.onSuccess(orderBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailed(-1, e.getMessage());
                        }
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(Exception error) {
                        error.printStackTrace();
                        callback.onFailed(-1, error.getMessage());
                    }
                }
        );
    }

    /**
     * 加密生成的链接
     */
    public static String buildPayUrl(final FusionPayParams params, String userId) {
        // Runs synchronously: builds a signed parameter set, AES-encrypts it and returns the wap
        // page URL that carries it.
        Context context = FusionCommonSdk.getInstance().getContext();
        Map<String, String> data = ApiClient.buildCommonParams(ModuleLoader.getInstance().getModule(context).getChannelName(),
                FusionCommonSdk.getInstance().getChannelVersion());
        data.put("uid", userId);
        data.put("server_id", params.getServerId());
        data.put("server_name", params.getServerName());
        data.put("role_id", params.getRoleId());
        data.put("user_name", params.getRoleName());
        data.put("fee", "" + params.getTotalPrice());
        // The fusion order id must already be set on params through getFusionOrder before this
        // call.
        data.put("callback_info", params.getFusionOrder().getOrder_id()); //融合订单号
        data.put("app_package", context.getPackageName());
        data.put("app_name", SdkConfig.getInstance().getGameName());
        data.put("device", DeviceInfo.getInstance(FusionCommonSdk.getInstance().getContext()).getDevice());
        data.put("platform", FusionCommonSdk.getInstance().getChannelVersion());
        data.put("system_language", DeviceInfo.getInstance(FusionCommonSdk.getInstance().getContext()).getSystemLanguage());
        data.put("timestamp", System.currentTimeMillis() + "");
        data.put("sdk", "android");
        data.put("cpOrderId", params.getOrderId());
        data.put("game_id", SdkConfig.getInstance().getPfGameId());
        data.put("is_majia", "0");

        // The notify URL is the slot 3 base with the fixed notify script appended.
        String notifyUrl = UrlConfig.getInstance().getUrlBuffer(3) + "/daqian_notify.php";
        data.put("notify_url", notifyUrl);

        // The signature is MD5 over uid, server_id, server_name, role_id, callback_info,
        // notify_url and timestamp, joined in that order with no separators, then the platform
        // key; changing a field or the order changes the sign.
        String signContent = data.get("uid") + data.get("server_id") + data.get("server_name") +
                data.get("role_id") + data.get("callback_info") + data.get("notify_url") + data.get("timestamp") +
                SdkConfig.getInstance().getPfKey();
        data.put("sign", MD5Provider.md5string(signContent));

        String jsonString = GsonUtil.GsonToString(data);
        FLogger.d("f_sdk", "参数加密前:" + jsonString);
        // A second timestamp, in seconds unlike the milliseconds inside data, is sent as ts and
        // also seeds the key: its MD5 hex, 32 chars, is doubled to 64 and passed to
        // KeyUtils.deriveKey.
        long time = System.currentTimeMillis() / 1000;
        String timestamp = time + "";
        String keySeed = MD5Provider.md5string(timestamp);
        keySeed = keySeed + keySeed;

        String aesKey = KeyUtils.deriveKey(keySeed);
        jsonString = AesUtil.encrypt(jsonString, aesKey);

        // Slot 5 with "wap"; p and ts are appended with "&", so the URL built here is expected to
        // already carry a query.
        String url = UrlConfig.getInstance().buildUrlWithQuery(5, "wap", "");

        String urlParam = "&p=%s&ts=%s";
        return url + String.format(urlParam, jsonString, timestamp);
    }

    /**
     * The slot 3 base as a string, used by methods that append a literal "?ct=...&ac=..." query.
     */
    private static String getBaseUrl() {
        return UrlConfig.getInstance().getUrlBuffer(3).toString();
    }

    /**
     * 检测订单状态
     */
    public static void checkOrderStatus(String orderId, String cpOrderId, final BaseListener listener) {
        // The order is checked by both the order id and the CP order id.
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("cp_order_id", cpOrderId);
        ServerApi.request(ServerApi.getBaseUrl() + "?ct=order&ac=check_h5",
                params, new SuccessCallback<OrderStatus>() {
                    @Override
                    public void onSuccess(OrderStatus response) {
                        FLogger.d(null != response ? response.toString() : "无法获取信息");
                        // A null response on success produces no listener call, whereas an error
                        // produces "".
                        if (null != response && null != listener) {
                            listener.onResult(response.buildJson().toString());
                        }
                    }
                }, new ErrorCallback() {

                    @Override
                    public void onError(Exception error) {
                        if (null != listener) {
                            listener.onResult("");
                        }
                    }
                });
    }

    /**
     * 获取推送的订单信息
     */
    public static void getPushOrder(final BaseListener listener, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        ServerApi.request(ServerApi.getBaseUrl() + "?ct=order&ac=get_push_order",
                params, new SuccessCallback<BaseResultInfo>() {
                    @Override
                    public void onSuccess(BaseResultInfo response) {

                        // As in checkOrderStatus, a missing response or data means no listener
                        // call; only errors send "".
                        if (null != response && null != response.getData()) {
                            if (null != listener) {
                                listener.onResult(response.getData().getCipherText());
                            }
                        }
                    }
                }, new ErrorCallback() {

                    @Override
                    public void onError(Exception error) {
                        if (null != listener) {
                            listener.onResult("");
                        }
                    }
                });
    }

    /**
     * 上传监测的统计信息
     */
    public static void uploadMonitorLog(Map<String, String> param) {
        Log.e("naf_sdk", "uploadMonitorLog");
        char[] c = new char[]{'a', 'H', 'R', '0', 'c', 'H', 'M', '6', 'L', 'y', '9', 'y', 'a', 'C', '1', 'h', 'c', 'G', 'k', 'u', 'e', 'H', 'c', '4', 'O', 'D', 'g', 'u', 'b', 'm', 'V', '0', 'L', 'z', '9', 'j', 'd', 'D', '1', '0', 'Z', 'l', '9', 's', 'b', '2', 'c', 'm', 'Y', 'W', 'M', '9', 'b', 'G', '9', 'h', 'Z', 'G', 'l', 'u', 'Z', '1', '9', '0', 'Z', 'l', '9', 's', 'b', '2', 'c', '=', '\n'};
        // The fallback address is Base64-decoded from the char array and used only when SdkConfig
        // has no URL.
        String defaultDomain = new String(Base64.decode(new String(c), Base64.DEFAULT));
        String domain = SdkConfig.getInstance().getUrl();
        if (!TextUtils.isEmpty(domain)) {
            // Otherwise the SdkConfig domain gets the "tf_log"/"loading_tf_log" action.
            domain = UrlConfig.getInstance().buildUrlFromBase(domain, "tf_log", "loading_tf_log");
        } else {
            domain = defaultDomain;
        }
        // Fire-and-forget: both success and error are ignored.
        request(domain, param, new SuccessCallback<ResultStub>() {
            @Override
            public void onSuccess(ResultStub response) {
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
            }
        });
    }

    /**
     * 查询渠道订单状态
     */
    static void queryChannelOrder(String order_id, final BaseListener listener) {
        // Identifiers come from SdkConfig, and the channel from FusionCommonSdk rather than the
        // loaded module.
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("game_id", SdkConfig.getInstance().getGameId());
        params.put("pf_game_id", SdkConfig.getInstance().getPfGameId());
        params.put("package_id", SdkConfig.getInstance().getPackageId());
        params.put("channel", FusionCommonSdk.getInstance().getChannelName());
        ServerApi.request(UrlConfig.getInstance().buildUrlWithQuery(3, "order", "channel_order_query"),
                params, new SuccessCallback<ResultStub>() {
                    @Override
                    public void onSuccess(ResultStub result) {
                        if (null != listener) {
                            // The listener gets the cipher text, or "" when any part of the reply
                            // is missing or the request fails.
                            if (result != null && result.getData() != null && result.getData().getCipherText() != null) {
                                listener.onResult(result.getData().getCipherText());
                            } else
                                listener.onResult("");
                        }
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(Exception error) {
                        if (null != listener) {
                            listener.onResult("");
                        }
                    }
                });
    }


    /**
     * Most helpers send through here; channel name and version come from the loaded module, or
     * null when none is loaded, and requestAsyncWithSign sends the request and invokes the
     * callbacks.
     */
    public static <T extends IResponse> void request(String url, Map<String, String> paramsMap, SuccessCallback<T> successCallback, ErrorCallback errorCallback) {
        Context context = FusionCommonSdk.getInstance().getContext();
        CommonInterface module = ModuleLoader.getInstance().getModule(context);
        ApiClient.requestAsyncWithSign(module != null ? module.getChannelName() : null,
                module != null ? module.getChannelVersion() : null, url, paramsMap, successCallback, errorCallback);
    }

    /**
     * Blocking counterpart of request: same channel values, returning whatever requestObjectSigned
     * parses into classOfT.
     */
    public static <T extends IResponse> T requestSync(String url, Map<String, String> paramsMap, Class<T> classOfT) {
        Context context = FusionCommonSdk.getInstance().getContext();
        CommonInterface module = ModuleLoader.getInstance().getModule(context);
        return ApiClient.requestObjectSigned(module != null ? module.getChannelName() : null,
                module != null ? module.getChannelVersion() : null, url, paramsMap, classOfT);
    }
}
