/*
 * Adapts MiCommplatform to the PolymerChannelSdk hooks for init, login, logout, payment and exit,
 * turning each integer result code the SDK hands back into a call on the fusion listener types.
 * State passes between the hooks through fields. onCreate supplies the app id that initChannel
 * checks and that login sends, initChannel keeps the activity that payChannel uses, and
 * loginChannel keeps the listener that logoutChannel calls. Most lifecycle hooks are left empty.
 */
package fusion.sdk.channel.xiaomi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import fusion.communal.primary.PolymerChannelSdk;
import fusion.mj.communal.primary.listenercallbacks.RealNameCallback;
import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.primary.listenercallbacks.initListener;
import fusion.mj.communal.primary.listenercallbacks.loginStateListener;
import fusion.mj.communal.primary.listenercallbacks.payListener;
import fusion.mj.means.callback.ApplicationCallback;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.HashMap;

/**
 * Channel implementation over MiCommplatform. It also implements ApplicationCallback so that its onCreate
 * can read the app id from the manifest before initChannel runs.
 */
public class XiaoMi extends PolymerChannelSdk implements ApplicationCallback {
    /**
     * Set only by onCreate and null until then; both initChannel and the login result read it.
     */
    private String xiaomi_appid;
    /**
     * Saved by initChannel and used by payChannel instead of that method's own activity argument.
     */
    private Activity mActivity;
    /**
     * Kept from the last loginChannel call; logoutChannel does nothing while it is null.
     */
    private loginStateListener loginStateListener;
    private String TAG = "f_sdk";

    @Override
    protected void initChannel(Activity activity, initListener listener) {
        mActivity = activity;
        // onUserAgreed is called before the id check, so it runs even when init is then reported
        // as failed.
        MiCommplatform.getInstance().onUserAgreed(activity);
        if (!TextUtils.isEmpty(xiaomi_appid)) {
            listener.initSuc(null);
        } else {
            listener.initFailed("xiaomi appid is null");
        }
    }

    @Override
    protected void loginChannel(Activity activity, loginStateListener listener) {
        loginStateListener = listener;
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                // Code 0 reports success with the account data, -18006 returns without calling the
                // listener at all, and any other code reports failure.
                switch (code) {
                    case 0: {
                        String uid = miAccountInfo.getUid();
                        String sessionId = miAccountInfo.getSessionId();
                        HashMap loginSuc = new HashMap();
                        // Every "mi" substring is stripped from the manifest id before it is sent,
                        // so a value of mi123 becomes 123.
                        loginSuc.put("appid", xiaomi_appid.replace("mi", ""));
                        loginSuc.put("session", sessionId);
                        loginSuc.put("uid", uid);
                        Log.e(TAG, "finishLoginProcess: "+loginSuc);
                        if (listener != null) {
                            listener.onLoginSuc(loginSuc, null);
                        }
                    }
                    break;
                    case -18006:
                        break;
                    default: {
                        if (listener != null) {
                            listener.onLoginFailed("渠道sdk登录失败");
                        }
                    }
                    break;
                }
            }
        });
    }

    @Override
    protected void logoutChannel(Activity activity, boolean loginAccountSwitch) {
        if (loginStateListener == null) {
            return;
        }
        // The flag is passed through to the stored listener; the SDK itself is not told about the
        // logout.
        loginStateListener.onLogout(loginAccountSwitch);
    }

    @Override
    protected void submitChannelData(Activity activity, FusionUserExtraData fusionUserExtraData) {
        if (fusionUserExtraData.getDataType() != 3 && fusionUserExtraData.getDataType() != 2) {
            fusionUserExtraData.getDataType();
        }
    }


    @Override
    public void onCreate(Application app) {
        try {
            ApplicationInfo appInfo = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // If the package lookup fails, the trace is printed and the id stays null, which makes
            // initChannel report failure.
            xiaomi_appid = appInfo.metaData.getString("miGameAppId");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void payChannel(Activity activity, FusionPayParams fusionPayParams, payListener listener) {

        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(fusionPayParams.getFusionOrder().getOrder_id());
        // The fusion price is divided by 100 before it reaches the SDK, so a total of 600 is sent
        // as 6.
        miBuyInfo.setAmount(fusionPayParams.getTotalPrice() / 100);
        miBuyInfo.setPurchaseName(fusionPayParams.getProductName());
        miBuyInfo.setCpUserInfo(fusionPayParams.getFusionOrder().getOrder_id());
        // Uses the activity stored by initChannel, so payment needs init to have run; code 0 maps
        // to onPaySuc and every other code to onPayFail.
        MiCommplatform.getInstance().miUniPay(mActivity, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                logd("code:" + code);
                switch (code) {
                    case 0:
                        if(listener!=null){
                            listener.onPaySuc("支付成功");
                        }
                        break;
                    default:
                        if(listener!=null){
                            listener.onPayFail("支付失败");
                        }
                        break;
                }
            }
        });

    }

    @Override
    protected boolean exitChannel(Activity activity, dialogListener listener) {
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only code 10001 counts as a confirmed exit; any other code is passed on as a
                // cancel.
                if (code == 10001) {
                    if (listener != null) {
                        listener.clickConfirm();
                    }
                } else {
                    if (listener != null) {
                        listener.clickCancel();
                    }
                }
            }
        });

        // Returns at once; the listener is called later, from the SDK's onExit.
        return true;
    }


    /**
     * Only this hook and onGetRealNameInfo defer to the base class; the other lifecycle overrides
     * below have empty bodies.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    @Override
    public void onGetRealNameInfo(Activity activity, RealNameCallback callback) {
        super.onGetRealNameInfo(activity, callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }


    @Override
    public int getChannelId() {
        // Fixed identifiers that this channel reports to the shared layer.
        return 11;
    }

    @Override
    public String getChannelName() {
        return "mi";
    }

    @Override
    public String getChannelVersion() {
        return "3.4.3.0";
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Application app, Configuration newConfig) {

    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    /**
     * Empty, so the attach call that LifecycleProxy makes on its bound ApplicationCallback does
     * nothing for this class.
     */
    @Override
    public void onAttachBaseContext(Application app, Context context) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onTerminate(Application app) {

    }
}
