/*
 * Routes a game's SDK calls to a channel module loaded at application start, adding argument
 * checks, manifest overrides and a per-call record in ApiLogCache. attachBaseContext creates the
 * lifecycle proxy, loads the channel module and starts OAID setup on a background thread; onCreate
 * sets up the environment and stats and loads the module again. Activity lifecycle calls are
 * passed to the proxy, while init, login, pay, submitData and the other game calls go to the
 * module and return early, mostly with only a log line, when it is missing. The listener kept by
 * init and the role data kept by submitData are both checked by pay before it calls the module.
 */
package fusion.mj.communal.commonsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.env.SdkEnvInitializer;
import fusion.communal.primary.SdkConfig;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.communal.stats.SdkStatsReporter;
import fusion.mj.communal.utils.various.ClickThrottle;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ManifestUtil;
import fusion.mj.communal.utils.various.OaidManager;
import fusion.mj.communal.utils.various.OaidStore;
import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.module.ModuleLoader;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;
import fusion.mj.means.proxy.LifecycleProxy;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Objects;

import lombok.SneakyThrows;

public class SdkFacade {
    /**
     * Channel module returned by ModuleLoader; set in both attachBaseContext and onCreate, and
     * every game-facing call checks it for null first.
     */
    private CommonInterface channel;
    /**
     * Listener kept by init, even when init returns early, and used by pay to report rejected
     * orders.
     */
    private FusionsdkListener listener;
    /**
     * Application context, updated in attachBaseContext, onCreate and each pause or resume;
     * getChannelName and getChannelId read the manifest through it.
     */
    private Context context;
    private LifecycleProxy proxy;
    /**
     * Last role data accepted by submitData; pay refuses orders until it is set and requires its
     * server and role fields to match the order.
     */
    private FusionUserExtraData userExtraData;

    /**
     * 获取渠道名
     *
     * @return 返回渠道名
     */
    public String getChannelName() {
        if (channel == null) {
            Log.e("f_sdk", "CommonSdk -> getChannelName" + ",channelModule == null");
            return "";
        }
        // A manifest value overrides the module's name; with the default prefix the key is
        // "fusion_out_name", and a missing or empty value falls back to channel.getChannelName().
        String newChannelName = null;
        try {
            newChannelName = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(String.format(Locale.CHINA, "%s_out_name", getSdkPrefix()), "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(newChannelName)) {
            newChannelName = channel.getChannelName();
        }
        return newChannelName;
    }

    /**
     * 获取渠道ID
     *
     * @return 返回协调好的渠道ID
     */
    public int getChannelId() {
        if (channel == null) {
            Log.e("f_sdk", "CommonSdk -> getChannelId" + ",channelModule == null");
            return 0;
        }
        // -1 marks "no override", so a manifest value of -1 also falls back to the module's id;
        // note that a missing module returns 0 rather than -1.
        int newChannelId = -1;
        try {
            newChannelId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getInt(String.format(Locale.CHINA, "%s_out_id", getSdkPrefix()), -1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (newChannelId == -1) {
            newChannelId = channel.getChannelId();
        }
        return newChannelId;
    }

    /**
     * sdkID
     */
    public static String getSdkPrefix() {
        // Maps the simple class name of FusionCommonSdk to a meta-data prefix: "NafCommonSdk"
        // gives "naf", "SYGameSdk" gives "sy", and any other name gives "fusion".
        if (FusionCommonSdk.class.getSimpleName().equals("NafCommonSdk")) {
            return "naf";
        } else if (FusionCommonSdk.class.getSimpleName().equals("SYGameSdk")) {
            return "sy";
        }
        return "fusion";
    }

    /**
     * 渠道包的版本号(sdk包的版本号)
     *
     * @return 返回sdk包的版本号
     */
    public String getChannelVersion() {
        if (channel == null) {
            Log.e("f_sdk", "CommonSdk -> getChannelVersion" + ",channelModule == null");
            return "0";
        }
        return channel.getChannelVersion();
    }

    /**
     * 获取渠道游戏包id
     *
     * @return 返回渠道游戏包id
     */
    public String getGamePackageId() {
        if (channel == null) {
            Log.e("f_sdk", "CommonSdk -> getChannelVersion" + ",channelModule == null");
            return "0";
        }
        return channel.getGamePackageId();
    }

    /**
     * 获取设备标识(utma)
     *
     * @param context 须为 {@link Activity}
     * @return 设备标识
     */
    @SneakyThrows
    public String getUtma(Context context) {
        // A value already held by SdkConfig is returned for any context; the Activity check
        // applies only when OaidStore must be asked.
        String oaid = SdkConfig.getInstance().getUtma();
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        if (!(context instanceof Activity)) {
            // @SneakyThrows lets this checked exception reach the caller even though the method
            // declares no throws clause.
            throw new Exception("CommonSdk -> getUtma" + ",context 不是一个Activity对象");
        }
        return OaidStore.getInstance(context).getOaid();
    }

    /**
     * 必须在 Application中调用
     *
     * @param application {@link Application} application
     */
    public void attachBaseContext(final Application application, Context base) {
        Log.v("f_sdk", "fusionApplication" + " attachBaseContext");
        MultiDex.install(application);
        context = application;
        // The log cache is set up here because init, login, pay and the other calls write records
        // to it.
        ApiLogCache.getInstance().init(context);
        String key = FusionCommonSdk.getKey();
        // The manifest meta key is the SDK key plus "_online"; when it is absent the SDK runs in
        // online mode.
        ReleaseSwitch.ON_LINE = ManifestUtil.getMetaBoolean(application, key + "_online", true);
        FLogger.e("ReleaseSwitch.ON_LINE :", String.valueOf(ReleaseSwitch.ON_LINE));
        // OAID setup runs off the calling thread so the reflection and OaidManager start-up do not
        // hold up application start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 可选的 OAID 组件，按反射加载
                    Class cls = Class.forName("com.dqoaid.OaidUtil");
                    Method method = cls.getDeclaredMethod("InitEntry", new Class[]{Context.class});
                    method.invoke(null, application);
                } catch (Exception e) {
                    Log.e("f_sdk", "没有接入" + "com.dqoaid.OaidUtil");
                }
                OaidManager.getInstance(application);
            }
        }).start();
        // The proxy must exist before any other facade method that forwards to it; every lifecycle
        // method below dereferences it without a null check.
        proxy = new LifecycleProxy();
        proxy.onApplicationAttachBaseContext(application, base);
        // Loaded here so the channel is available as early as attachBaseContext; onCreate loads it
        // again and replaces this value.
        channel = ModuleLoader.getInstance().getModule(application);
    }

    /**
     * 必须在 Application中的onCreate方法中调用
     *
     * @param application {@link Application}
     */
    public void onCreate(Application application) {
        Log.i("f_sdk", "fusionApplication" + " onCreate");
        // onCreate dereferences proxy, so attachBaseContext must have run first.
        context = application;
        SdkEnvInitializer.init(application);
        SdkStatsReporter.getInstance().init(application);
        channel = ModuleLoader.getInstance().getModule(application);
        if (channel != null) {
            // Stats receive the module's own name and version, not the manifest override that
            // getChannelName may return.
            SdkStatsReporter.getInstance().setChannelInfo(channel.getChannelName(), channel.getChannelVersion());
        }
        proxy.onApplicationCreate(application);
    }

    /**
     * 必须在 Application中调用
     *
     * @param newConfig {@link Configuration}
     */
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        Log.v("f_sdk", "fusionApplication onConfigurationChanged");
        proxy.onApplicationConfigurationChanged(application, newConfig);
    }

    /**
     * 必须在 Application中调用
     * 注意：此方法仅在模拟器中调用
     */
    public void onTerminate(Application application) {
        Log.v("f_sdk", "fusionApplication onTerminate");
        proxy.onApplicationTerminate(application);
    }

    /**
     * 必须在每个Activity的onPause调用
     *
     * @param activity {@link Activity}
     */
    public void onActivityPause(Activity activity) {
        proxy.onPause(activity);
        // Keeps the stored context current as activities change; only the application context is
        // kept, so no Activity is held.
        context = activity.getApplicationContext();
    }

    /**
     * 必须在每个Activity的onResume调用
     *
     * @param activity {@link Activity}
     */
    public void onActivityResume(Activity activity) {
        proxy.onResume(activity);
        context = activity.getApplicationContext();
    }

    /**
     * 必须在每个Activity的onDestroy调用
     *
     * @param activity {@link Activity}
     */
    public void onActivityDestroy(Activity activity) {
        // Destroy, restart, start and stop only forward to the proxy and leave the stored context
        // unchanged.
        proxy.onDestroy(activity);
    }

    /**
     * 必须在每个Activity的onRestart调用
     *
     * @param activity {@link Activity}
     */
    public void onActivityRestart(Activity activity) {
        proxy.onRestart(activity);
    }

    /**
     * 必须在每个Activity的onStart调用
     *
     * @param activity {@link Activity}
     */
    public void onActivityStart(Activity activity) {
        proxy.onStart(activity);
    }

    /**
     * 必须在每个Activity的onStop调用
     *
     * @param activity {@link Activity}
     */
    public void onActivityStop(Activity activity) {
        proxy.onStop(activity);
    }

    /**
     * 必须在每个Activity的onBackPressed调用
     *
     * @param activity {@link Activity}
     */
    public void onBackPressed(Activity activity) {
        proxy.onBackPressed(activity);
    }

    /**
     * SDK login 返回值回调方法
     * 若是没有接入sdk，可忽略此方法
     *
     * @param activity    {@link Activity}
     * @param requestCode {@link int}
     * @param resultCode  {@link int}
     * @param data        {@link Intent}
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwarded without a channel check so the proxy receives results even when no channel
        // module loaded.
        proxy.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 必须在 Activity的onNewIntent中调用
     * 若是没有接入sdk，可忽略
     *
     * @param activity {@link Activity}
     * @param intent   {@link Intent}
     */
    public void onNewIntent(Activity activity, Intent intent) {
        proxy.onNewIntent(activity, intent);
    }

    /**
     * 在 Activity的onConfigurationChanged中调用
     * 若是没有接入sdk，可忽略
     *
     * @param activity {@link Activity}
     * @param newConfig {@link Configuration}
     */
    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        proxy.onConfigurationChanged(activity, newConfig);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // Forwarded to the proxy unchanged, like the other Activity callbacks.
        proxy.onWindowFocusChanged(activity, hasFocus);
    }

    /**
     * 在 Activity的onRequestPermissionsResult 中调用
     * 若是没有接入sdk，可忽略
     *
     * @param activity     {@link Activity}
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        proxy.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    /**
     * 初始化SDK
     * 接入SDK要先调用 init()方法
     *
     * @param activity {@link Activity}
     * @param listener {@link FusionsdkListener}
     */
    public void init(Activity activity, final FusionsdkListener listener) {
        // Stored before the checks below, so a call with a null listener clears any earlier
        // listener and pay will then refuse to run.
        this.listener = listener;
        if (activity == null) {
            Log.e("f_sdk", "CommonSdk -> init, activity 参数为空!");
            return;
        }
        if (listener == null) {
            Log.e("f_sdk", "CommonSdk -> init listener 参数为空!");
            return;
        }
        if (this.channel == null) {
            // Failure is reported through the listener only when both arguments are present;
            // otherwise it is only logged.
            listener.initFailed("拉起 渠道sdk失败");
            return;
        }
        // OAID is requested and the proxy is told the activity was created before the module's own
        // initialisation starts.
        OaidManager.getInstance(activity).requestOaid();
        proxy.onActivityCreate(activity);
        ApiLogCache.getInstance().saveRecord(ApiLogCache.INIT, activity);
        channel.initModule(activity, listener);
    }

    /**
     * 登陆
     *
     * @param activity {@link Activity}
     */
    public void login(Activity activity) {
        if (channel == null) {
            Log.e("f_sdk", "CommonSdk -> login" + ",channelModule == null");
            return;
        }
        ApiLogCache.getInstance().saveRecord(ApiLogCache.LOGIN, activity);
        channel.login(activity);
    }

    /**
     * 登出
     *
     * @param isExitGame 是否退出游戏
     */
    public void logout(Activity activity, boolean isExitGame) {
        if (channel == null) {
            Log.e("f_sdk", "CommonSdk -> logout" + ",channelModule == null");
            return;
        }
        ApiLogCache.getInstance().saveRecord(ApiLogCache.LOGOUT, activity);
        channel.logout(activity, isExitGame);
    }

    /**
     * 支付
     *
     * @param activity  {@link Activity}
     * @param payParams {@link FusionPayParams}
     */

    public void pay(Activity activity, FusionPayParams payParams) {
        // Checks run in a fixed order and stop at the first failure: listener, params, module,
        // role data, role match, order id, callback URL, then the click throttle.
        if (listener == null) {
            Log.e("f_sdk", "回调为空，请先初始化");
            return;
        }
        if (payParams == null) {
            Log.e("f_sdk", "CommonSdk -> pay,参数为空!");
            return;
        }
        if (channel == null) {
            Log.e("f_sdk", "CommonSdk -> pay,channelModule == null");
            return;
        }
        if (userExtraData == null) {
            //如果没有游戏数据上传，无法拉起支付去确认角色信息
            listener.onPayFail("没有游戏数据上报，无法拉起支付");
            return;
        }
        // Objects.equals treats two nulls as equal, so an order with a null server id passes this
        // check only when the stored role data also has a null server id.
        if (!Objects.equals(payParams.getServerId(), userExtraData.getServerId())
                || !Objects.equals(payParams.getServerName(), userExtraData.getServerName())
                || !Objects.equals(payParams.getRoleId(), userExtraData.getRoleId())
                || !Objects.equals(payParams.getRoleName(), userExtraData.getRoleName())
        ) {
            //如果上传角色信息与提交角色信息不一致，则不拉起支付
            listener.onPayFail("角色ID、名字、区服、区id与上传角色信息不一致，无法拉起支付");
            return;
        }
        if (TextUtils.isEmpty(payParams.getOrderId())) {
            //没有填入的订单号
            listener.onPayFail("没有设置支付订单ID");
            return;
        }
        if (TextUtils.isEmpty(payParams.getCallBackUrl())) {
            listener.onPayFail("没有设置支付回调");
            return;
        }
        // A throttled click only logs and does not call onPayFail, so the game receives no
        // callback in this case.
        if (!ClickThrottle.isClickAllowed()) {
            Log.e("f_sdk", "点击支付频繁，稍后再试");
            return;
        }
        channel.pay(activity, payParams);
        // The pay record is written after the module call, whereas login and logout write theirs
        // before calling the module.
        ApiLogCache.getInstance().saveRecord(ApiLogCache.PAY, activity);
    }


    /**
     * Show and hide quietly do nothing without a module; no log is written.
     */
    public void showFloatView(Activity activity) {
        if (channel == null) {
            return;
        }
        channel.showFloatView(activity);
    }

    public void hideFloatView(Activity activity) {
        if (channel == null) {
            return;
        }
        channel.hideFloatView(activity);
    }

    /**
     * 广告展示，参数校验通过后直接回调播放成功
     *
     * @param activity
     */
    public void showAd(Activity activity, int adType, String rewardedCallBackUrl, FusionCommonSdk.AdCallback adListener) {
        if (activity == null || adListener == null) {
            Log.e("f_sdk", "activity || adListener为空");
            return;
        }
        // adType 0 and any value above TYPE_AD_INSERT are rejected; a rewarded ad also needs a
        // callback URL.
        if (adType == 0 || adType > FusionCommonSdk.TYPE_AD_INSERT) {
            Log.e("f_sdk", "adType参数输入有问题");
            return;
        }
        if (FusionCommonSdk.TYPE_AD_REWARDED == adType && TextUtils.isEmpty(rewardedCallBackUrl)) {
            Log.e("f_sdk", "rewardedCallbackUrl游戏激励地址为空");
            return;
        }
        // The channel module is not called here, and no ApiLogCache record is written.
        adListener.onSuccess("播放成功");
    }

    /**
     * 渠道上报游戏区服角色信息
     *
     * @param fusionUserExtraData {@link FusionUserExtraData}
     */
    public void submitData(Activity activity, FusionUserExtraData fusionUserExtraData) {
        if (fusionUserExtraData == null) {
            Log.e("f_sdk", "CommonSdk -> submitData,参数为空!");
            return;
        }
        if (channel == null) {
            Log.e("f_sdk", "CommonSdk -> submitExtraData,channelModule == null");
            return;
        }
        // The record is written for every non-null submission with a loaded module, including ones
        // not kept as userExtraData.
        ApiLogCache.getInstance().saveRecord(ApiLogCache.SUBMIT_DATA, activity);
        // Role data of type DATA_TYPE_9, or with an empty server id, is still sent to the module
        // but does not replace the data pay compares against.
        if (fusionUserExtraData.getDataType() != FusionUserExtraData.DATA_TYPE_9) {
            //如果不是创建角色就是最新的角色了
            if (!TextUtils.isEmpty(fusionUserExtraData.getServerId()))
                userExtraData = fusionUserExtraData;
        }
        channel.submitData(activity, fusionUserExtraData);
    }

    /**
     * SDK 退出
     *
     * @param activity {@link Activity}
     */
    public void exit(Activity activity) {
        if (channel == null) {
            Log.e("f_sdk", "CommonSdk -> exit" + ",channelModule == null");
            return;
        }
        // Exit, real-name check, play-time upload and real-name query all call the module first
        // and then write their record.
        channel.exit(activity);
        ApiLogCache.getInstance().saveRecord(ApiLogCache.EXIT, activity);
    }

    /**
     * SDK checkRealNameInfo
     */
    public void checkRealName(Activity activity, CheckRealNameInfo realNameInfo) {
        if (channel == null) {
            Log.e("f_sdk", "CommonSdk -> checkRealNameInfo" + ",channelModule == null");
            return;
        }
        channel.checkRealNameInfo(activity, realNameInfo);
        ApiLogCache.getInstance().saveRecord(ApiLogCache.CHECK_REAL_NAME_INFO, activity);
    }

    /**
     * SDK uploadAccountTimes
     */
    public void uploadAccountTimes(Activity activity, long playSeconds) {
        if (channel == null) {
            Log.e("f_sdk", "CommonSdk -> uploadAccountTimes" + ",channelModule == null");
            return;
        }
        channel.uploadAccountTimes(activity, playSeconds);
        ApiLogCache.getInstance().saveRecord(ApiLogCache.UPLOAD_ACCOUNT_TIMES, activity);
    }

    /**
     * SDK onGetRealNameInfo
     */
    public void getRealNameInfo(Activity activity, RealNameCallback callback) {
        if (channel == null) {
            Log.e("f_sdk", "CommonSdk -> onGetRealNameInfo" + ",channelModule == null");
            return;
        }
        channel.onGetRealNameInfo(activity, callback);
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_GET_REAL_NAME_INFO, activity);
    }

    /**
     * Passes the method name and parameter string to the module unchanged; with no module loaded
     * the call is dropped without a log line.
     */
    public void optcApi(String methodName,String params){
        if (channel!=null){
            channel.optcApi(methodName, params);
        }
    }

    /**
     * Returns whatever context was stored last; it is null until attachBaseContext or onCreate has
     * run.
     */
    public Context getContext() {
        return this.context;
    }

}
