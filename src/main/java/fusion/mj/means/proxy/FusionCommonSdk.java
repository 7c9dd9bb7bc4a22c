/*
 * Public entry point for the game: a lazily created singleton whose methods pass calls straight to
 * one SdkFacade, covering init, login, pay, ads, data submission, real-name checks, Activity
 * lifecycle and Application callbacks. Besides forwarding, it keeps an application Context, set on
 * Application creation and attachBaseContext and refreshed on each onResume and onPause, which
 * getContext returns. The static getKey derives a short key from this class's own name that
 * ModuleLoader uses to build its manifest meta-data name.
 */
package fusion.mj.means.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import fusion.mj.communal.commonsdk.SdkFacade;
import fusion.mj.communal.bean.CheckRealNameInfo;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.means.callback.FusionsdkListener;

/**
 * sdk 单例
 * 对外通信SDK配置
 * 这是个门面类
 */
public class FusionCommonSdk {
    /**
     * Ad type values for FusionShowAd's adType; what each one shows is decided by the facade.
     */
    public static final int TYPE_AD_OPPO = 1;
    public static final int TYPE_AD_BANNER = 2; //横幅
    public static final int TYPE_AD_REWARDED = 3;//激励视频
    public static final int TYPE_AD_INSERT_REWARDED = 4;//插屏激励视频
    public static final int TYPE_AD_INSERT = 5;//简单插屏，无奖励

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FusionCommonSdk instance;
    private  Context context;
    /**
     * Filled on the first getKey call and reused after that.
     */
    static String key;
    /**
     * Created together with the singleton and used for every forwarded call.
     */
    private SdkFacade facade = new SdkFacade();

    //--------------------------------------------------
    //------------------------单例----------------------
    //--------------------------------------------------
    private FusionCommonSdk() {
    }

    public static FusionCommonSdk getInstance() {
        if (instance == null) {
            synchronized (FusionCommonSdk.class) {
                if (instance == null) {
                    instance = new FusionCommonSdk();
                }
            }
        }
        return instance;
    }

    public static String getKey(){
        if (key==null){
            // "FusionCommonSdk" loses "CommonSdk" to give "Fusion", has no "GameSdk", and
            // lowercases to "fusion"; renaming this class changes the key and so the manifest
            // entry ModuleLoader reads.
            key = FusionCommonSdk.class.getSimpleName()
                    .replace("CommonSdk","")
                    .replace("GameSdk", "")
                    .toLowerCase();
        }
        return key;
    }
    //--------------------------------------------------
    //---------------APP Proxy required-----------------
    //--------------------------------------------------

    /**
     * 退出
     *
     * @param activity
     */
    public void FusionExit(Activity activity) {
        facade.exit(activity);
    }

    /**
     * 初始化
     *
     * @param activity
     */
    public void FusionInit(Activity activity, FusionsdkListener callback) {
        facade.init(activity, callback);
    }

    public void FusionLogin(Activity activity) {
        facade.login(activity);
    }

    /**
     * 登出
     *
     * @param activity
     */
    public void FusionLogout(Activity activity, boolean isLoginOut) {
        facade.logout(activity, isLoginOut);
    }


    /**
     * 支付接口
     *
     * @param activity
     * @param params
     */
    public void FusionPay(Activity activity, FusionPayParams params) {
        facade.pay(activity, params);
    }

    /**
     * 展示广告
     * @param activity
     * @param adType 广告类型，见 TYPE_AD_*
     */
    public void FusionShowAd(Activity activity, int adType, String position, AdCallback adCallback) {
        // adType should be one of the TYPE_AD_* values; the callback receives the outcome as a
        // message string.
        facade.showAd(activity, adType, position, adCallback);
    }

    /**
     * 提交数据
     * @param activity
     * @param userExtradata
     */
    public void FusionSubmitData(Activity activity,
                                 FusionUserExtraData userExtradata) {
        facade.submitData(activity, userExtradata);
    }

    /**
     * 检查实名认证信息
     * @param activity
     * @param checkRealNameInfo
     */
    public void checkRealNameInfo(Activity activity, CheckRealNameInfo checkRealNameInfo) {
        facade.checkRealName(activity,checkRealNameInfo);
    }

    /**
     * 上报玩家在游戏中的帐号在线时长
     * @param activity
     * @param accountOnlineTime 在线时长
     */
    public void uploadAccountTimes(Activity activity, long accountOnlineTime) {
        facade.uploadAccountTimes(activity,accountOnlineTime);
    }

    //-----------------------------end----------------------------

    /**
     * 广告回调
     */
    public interface AdCallback {

        void onSuccess(String message);

        void onFailure(String message);

    }
	/**
	 * Unlike getChannelVersion and getPackageId, this forwards without a null check on facade.
	 */
	public int getChannelId() {
        return facade.getChannelId();
    }
    /**
     * 当前版本
     * @return
     */
    public String getChannelVersion() {
        if (facade == null) {
            Log.e("f_sdk", "CommonSdk -> getChannelVersion,channelModule == null");
            // Returns "0" as the version when facade is null.
            return "0";
        }
        return facade.getChannelVersion();
    }

    public  String getChannelName() {
        return  facade.getChannelName();
    }

    /**
     * 下载包Id
     * @return
     */
    public  String getPackageId() {
        if (facade == null) {
            Log.e("f_sdk", "CommonSdk -> getChannelVersion,channelModule == null");
            return "0";
        }
        return facade.getGamePackageId();
    }


    //--------------------------------------------------
    //--------------3rd lifecycle callbacks-------------
    //--------------------------------------------------

    public void onNewIntent(Activity activity, Intent intent) {
        facade.onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        facade.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onBackPressed(Activity activity) {
        facade.onBackPressed(activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Activity configuration changes go to onActivityConfigurationChanged, while the
        // Application variant below goes to onConfigurationChanged; the two must not be swapped.
        facade.onActivityConfigurationChanged(activity, newConfig);
    }

    public void onDestroy(Activity activity) {
        facade.onActivityDestroy(activity);
    }

    public void onGetRealNameInfo(Activity activity, RealNameCallback callback) {
        facade.getRealNameInfo(activity,callback);
    }

    public void onPause(Activity activity) {
        // Stores the application context, not the Activity, so the saved Context does not keep the
        // Activity alive after it is destroyed.
        context = activity.getApplicationContext();
        facade.onActivityPause(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        facade.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }

    public void onRestart(Activity activity) {
        facade.onActivityRestart(activity);
    }

    public void onResume(Activity activity) {
        context = activity.getApplicationContext();
        facade.onActivityResume(activity);
    }

    public void onStart(Activity activity) {
        facade.onActivityStart(activity);
    }

    public void onStop(Activity activity) {
        facade.onActivityStop(activity);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        facade.onWindowFocusChanged(activity, hasFocus);
    }

    public void optcApi(String methodName, String params) {
        facade.optcApi(methodName, params);
    }
    /**
     * 显示悬浮窗
     *
     * @param activity
     */
    public void showFloatView(Activity activity){
        facade.showFloatView(activity);
    }

    /**
     * 隐藏悬浮窗
     * @param activity
     */
    public void hideFloatView(Activity activity){
        facade.hideFloatView(activity);
    }

    //--------------------------------------------------
    //-----------4th Application callbacks--------------
    //--------------------------------------------------

    public void onApplicationCreate(Application application) {
        // From here, or from attachBaseContext, getContext returns the Application if the host
        // forwards these callbacks.
        context = application;
        facade.onCreate(application);
    }

    public void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        facade.onConfigurationChanged(application, newConfig);
    }

    public void onApplicationTerminate(Application application) {
        facade.onTerminate(application);
    }

    public void onApplicationAttachBaseContextInApplication(Application application, Context base) {
        this.context = application;
        facade.attachBaseContext(application, base);
    }

    /**
     * utma
     */
    public String getUtma(Context context) {
        // Uses the context passed in, not the one stored in this class.
        return facade.getUtma(context);
    }

    public Context getContext() {
        // Null until one of onApplicationCreate, the attachBaseContext callback, onResume or
        // onPause has run.
        return context;
    }
}
