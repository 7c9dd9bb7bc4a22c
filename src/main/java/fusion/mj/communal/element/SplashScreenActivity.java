/*
 * Shows a splash image and a privacy-consent screen, then starts the game's entry activity named
 * in manifest meta-data. onCreate binds the views and starts two paths side by side. fetchPolicy
 * loads the policy over the network, and initWelcomeSdk lets a channel module's lifecycle proxy
 * run first and then fades in the splash. The two paths meet through the shared fields splashDone,
 * policy and navigating, and through messages posted to a main-looper handler. Consent is stored
 * as "agreen_protocol" in the per-game preferences "fusion_config_<gameId>", which fetchPolicy,
 * proceedIfAgreed and the accept button all read or write. goToCpLauncher only raises navigating;
 * the actual launch happens in the MSG_CHECK_LAUNCH poll once the activity is resumed and the
 * splash is done.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.collect.monitor.sdk.MonitorManage;

import fusion.mj.communal.api.ApiClient;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.bean.ProtocolInfo;
import fusion.mj.communal.http.ErrorCallback;
import fusion.mj.communal.http.SuccessCallback;
import fusion.communal.primary.SdkConfig;
import fusion.communal.primary.ServerApi;
import fusion.mj.communal.utils.various.AppChannelInfo;
import fusion.mj.communal.utils.various.ApplicationHelper;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ManifestUtil;
import fusion.mj.communal.utils.various.TriggerThrottle;
import fusion.mj.means.callback.ICommonCallBack;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.module.ModuleIdentity;
import fusion.mj.means.module.ModuleLoader;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SplashScreenActivity extends Activity implements View.OnClickListener
{
    /**
     * Set only in initWelcomeSdk when the channel module implements IwelcomeActivityProxy; every
     * lifecycle override forwards to it only when it is non-null.
     */
    private IwelcomeActivityProxy.IwelcomeActivityLifeCycle lifeCycle;
    private String logTag = "f_sdk";
    /**
     * Read from the manifest meta-data "<sdkKey>_splash_pic"; when false, initWelcomeSdk marks
     * splashDone at once and no image is shown.
     */
    private boolean hasSplashPic = false;
    /**
     * Message codes handled by handler: show the policy text, poll for launch, reveal the bare
     * content layout, and start the launch path.
     */
    private static final int MSG_SHOW_POLICY = 1001;
    private static final int MSG_CHECK_LAUNCH = 1002;
    private static final int MSG_SHOW_CONTENT = 1003;
    private static final int MSG_GO_LAUNCHER = 1004;
    RelativeLayout rootLayout;
    LinearLayout contentLayout;
    TextView descView;
    TextView titleView;
    Button okButton;
    Button cancelButton;
    TextView privacyLink;
    TextView agreementLink;
    ProtocolInfo policy;
    String[] permissions = new String[]{};
    List<String> missingPermissions = new ArrayList<>();
    private final int permissionRequestCode = 100;
    private static final String USER_SHELL_PREFS = "bqi_user_shell";
    /**
     * Captured at construction and used as the prefix of the splash meta-data key.
     */
    private String sdkKey;

    public SplashScreenActivity()
    {
        sdkKey = FusionCommonSdk.getKey();
        splashDone = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (lifeCycle != null) {
            lifeCycle.welcomeActivityOnActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if (lifeCycle != null) {
            lifeCycle.onBackPressed(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Declining needs a loaded policy; with isLogin 0 the game still starts, otherwise a
        // confirm dialog is shown whose confirm button ends the process.
        if (v == cancelButton) {
            if (policy == null) {
                return;
            }
            if (policy.getIsLogin() == 0) {
                goToCpLauncher();
            } else {
                new AlertDialog.Builder(this).setTitle(
                        "温馨提示").setMessage(
                        String.format(Locale.CHINA, "您确定拒绝%s吗?拒绝无法进入游戏...",
                                policy.getTitle())).setPositiveButton(
                        "取消", null).setNegativeButton(
                        "确定", new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                // Terminates the whole process, not just this activity, so the
                                // game is never entered after declining.
                                System.exit(0);

                            }
                        }).show();
            }
        } else if (v == okButton) {

            // Accepting stores the consent flag that fetchPolicy and proceedIfAgreed check, so
            // later launches skip the consent screen and the network request.
            getSharedPreferences(
                    "fusion_config_" + SdkConfig.getInstance().getGameId(),
                    Activity.MODE_PRIVATE).edit().putBoolean(
                    "agreen_protocol", true).apply();
            goToCpLauncher();
        } else if (v == privacyLink) {
            // Without a policy the link has no URL, so a fetch is retried (a no-op while one is in
            // flight) and a network-error toast is shown instead.
            if (policy == null) {
                fetchPolicy();
                Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }

            // NoticeActivity receives the privacy URL with type 2; the agreement link below does
            // the same with the protocol URL.
            Intent intent = new Intent(this, NoticeActivity.class);
            intent.putExtra("url", policy.getBePrivacy());
            intent.putExtra("type", 2);
            startActivity(intent);
        } else if (v == agreementLink) {
            if (policy == null) {
                fetchPolicy();
                Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(this, NoticeActivity.class);
            intent.putExtra("url", policy.getBeProtocol());
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (lifeCycle != null) {
            lifeCycle.welcomeActivityOnConfigurationChanged(this, newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(
                ApplicationHelper.getInstance().getLayoutId("base_help"));
        rootLayout = findViewById(
                ApplicationHelper.getInstance().getViewId(
                        "rl_content"));
        contentLayout = findViewById(
                ApplicationHelper.getInstance().getViewId(
                        "ll_content"));
        // Hidden until the handler reveals it through MSG_SHOW_POLICY or MSG_SHOW_CONTENT, which
        // wait for splashDone so the consent panel never covers the splash.
        contentLayout.setVisibility(View.INVISIBLE);
        descView = findViewById(
                ApplicationHelper.getInstance().getViewId("tv_desc"));
        titleView = findViewById(
                ApplicationHelper.getInstance().getViewId("tv_title"));
        privacyLink = findViewById(
                ApplicationHelper.getInstance().getViewId(
                        "tv_privacy"));
        // Underlines the link text so both links look clickable.
        privacyLink.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);
        agreementLink = findViewById(
                ApplicationHelper.getInstance().getViewId(
                        "tv_user_agreement"));
        agreementLink.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);
        okButton = findViewById(
                ApplicationHelper.getInstance().getViewId("btn_ok"));
        cancelButton = findViewById(
                ApplicationHelper.getInstance().getViewId("btn_cancle"));
        privacyLink.setOnClickListener(this);
        agreementLink.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Both start here and run independently: the policy request may finish before or after the
        // splash; the handler messages reconcile the order.
        fetchPolicy();
        initWelcomeSdk();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pending messages are dropped and the handler nulled; every later post checks handler !=
        // null, so network results arriving after destroy do nothing.
        if (handler != null) {
            handler.removeMessages(MSG_SHOW_POLICY);
            handler.removeMessages(MSG_CHECK_LAUNCH);
            handler.removeMessages(MSG_SHOW_CONTENT);
            handler.removeMessages(MSG_GO_LAUNCHER);
            handler = null;
        }
        if (lifeCycle != null) {
            lifeCycle.welcomeActivityOnDestroy(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (lifeCycle != null) {
            lifeCycle.welcomeActivityOnNewIntent(this, intent);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.e(logTag, "SplashScreenActivity onPause");
        // A paused activity blocks the launch in MSG_CHECK_LAUNCH until onResume clears this.
        paused = true;
        if (lifeCycle != null) {
            lifeCycle.welcomeActivityOnPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Only this activity's own request code re-runs initWelcomeSdk, whatever was granted; the
        // proxy is notified for every request code.
        if (permissionRequestCode == requestCode) {
            boolean hasPermissionDismiss = false;
            for (int i = 0; i < grantResults.length; i++) {
                // Both outcomes continue with initWelcomeSdk.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            if (hasPermissionDismiss) {
                initWelcomeSdk();
            } else {
                initWelcomeSdk();
            }
        }
        if (lifeCycle != null) {
            lifeCycle.welcomeActivityOnRequestPermissionResult(this,
                    requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.e(logTag, "SplashScreenActivity onRestart");
        if (lifeCycle != null) {
            lifeCycle.welcomeActivityOnRestart(this);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the latch lets a recreated activity continue a launch that was already
        // decided, via the check posted in onResume.
        navigating = savedInstanceState.getBoolean("go_main", false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(logTag, "welcomeActivityOnResume");
        paused = false;
        if (lifeCycle != null) {
            lifeCycle.welcomeActivityOnResume(this);
        }
        // Each resume posts a launch check; since the check re-posts itself every 3 seconds, a
        // launch blocked while paused or before splashDone is retried.
        if (handler != null) {
            handler.sendEmptyMessage(MSG_CHECK_LAUNCH);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Written before super so the latch is part of the saved state.
        outState.putBoolean("go_main", navigating);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.i(logTag, "onStart");
        if (lifeCycle != null) {
            lifeCycle.welcomeActivityOnStart(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.e(logTag, "SplashScreenActivity onStop");
        if (lifeCycle != null) {
            lifeCycle.welcomeActivityOnStop(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (lifeCycle != null) {
            lifeCycle.welcomeActivityOnWindowFocusChanged(this, hasFocus);
        }
    }

    /**
     * Decision order: stored consent launches at once; a loaded policy with isOpen 0 launches; a
     * loaded policy with another isOpen value waits for the buttons; no policy yet triggers a
     * fetch, whose callbacks decide.
     */
    private void proceedIfAgreed() {
        boolean agreed = getSharedPreferences("fusion_config_" + SdkConfig.getInstance().getGameId(), Activity.MODE_PRIVATE).getBoolean("agreen_protocol", false);
        if (agreed) {
            goToCpLauncher();
            return;
        }
        if (policy != null) {
            if (policy.getIsOpen() == 0) goToCpLauncher();
            return;
        }
        fetchPolicy();
    }

    /**
     * Called only from the MSG_CHECK_LAUNCH branch; any exception here is just printed, and the
     * handler still calls finish afterwards.
     */
    private void startMainActivity()
    {
        // Monitoring is set up only when the app meta-data "module_collect_name" is non-empty; an
        // absent value is read as "".
        try {
            // 配置了采集模块时初始化监控并上报日志
            if (!TextUtils.isEmpty(getPackageManager().getApplicationInfo(
                    getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(
                    "module_collect_name", ""))) {
                CommonInterface module = ModuleLoader.getInstance().getModule(this);
                String channelName = module != null ? module.getChannelName() : null;
                String channelVersion = module != null ? module.getChannelVersion() : null;
                String appId = SdkConfig.getInstance().getAppId();
                boolean hasBaiduCollect;
                try {
                    // Probes for the collector class by reflection; when it exists collectInit is
                    // skipped, but the upload listener is registered in both cases.
                    Class.forName("com.collect.monitor.sdk.BaiduCollect");
                    hasBaiduCollect = true;
                } catch (ClassNotFoundException e1) {
                    Log.e("f_sdk", "未找到BaiduCollect类");
                    hasBaiduCollect = false;
                }
                if (!hasBaiduCollect) {
                    MonitorManage.getInstance().collectInit(getApplication(),
                            channelName, channelVersion, appId,
                            AppChannelInfo.getInfo(this));
                }
                // Each monitor log map is forwarded to ServerApi.uploadMonitorLog.
                MonitorManage.getInstance().addMonitorListener(
                        new MonitorManage.uploadMonitorLogListener()
                        {

                            @Override
                            public void uploadData(Map<String, String> map)
                            {
                                ServerApi.uploadMonitorLog(map);
                            }
                        });
            }
            // The entry class comes from meta-data "<key>_entryactivity" and is cached, so later
            // calls skip the reflection lookup.
            if (mainClass == null) {
                mainClass = Class.forName(
                        ManifestUtil.getMetaString(this,
                                String.format(Locale.CHINA,
                                        "%s_entryactivity",
                                        FusionCommonSdk.getKey())));
            }
            Intent intent = new Intent();
            intent.setClass(this, mainClass);
            startActivity(intent);
            Log.e(logTag, "try start aty");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True between onPause and onResume; read by the launch poll and by goToCpLauncher.
     */
    boolean paused;
    /**
     * Guards against overlapping policy requests; cleared in both the success and error callbacks.
     */
    private volatile boolean policyRequesting;
    /**
     * Set when the splash animation ends, when no drawable matches the orientation, or when no
     * splash picture is configured.
     */
    boolean splashDone;
    Class<?> mainClass;
    /**
     * Bound to the main looper so network callbacks can post view work safely; each case either
     * acts or re-posts itself until its condition holds.
     */
    Handler handler = new Handler(Looper.getMainLooper(),
            new Handler.Callback()
            {

                @Override
                public boolean handleMessage(Message msg)
                {
                    switch (msg.what)
                    {

                        case SplashScreenActivity.MSG_CHECK_LAUNCH:
                            // All three must hold. Example: goToCpLauncher while paused posts a
                            // check after 2000 ms; if still paused, checks repeat every 3000 ms
                            // and the first one after onResume launches.
                            if (navigating && !paused && splashDone) {
                                startMainActivity();
                                finish();
                            }
                            // The poll re-posts itself every time, even after launching; onDestroy
                            // removes pending checks and nulls the handler.
                            handler.sendEmptyMessageDelayed(
                                    SplashScreenActivity.MSG_CHECK_LAUNCH, 3000);
                            break;

                        // The policy text waits for the splash, rechecking every 1000 ms until
                        // splashDone.
                        case MSG_SHOW_POLICY:
                            if (splashDone) {
                                showSplashContent();
                            } else if (handler != null) {
                                handler.sendEmptyMessageDelayed(MSG_SHOW_POLICY,
                                        1000);
                            }
                            break;

                        // Used when the request failed or returned no policy: the buttons appear
                        // without title or text, so the user can still accept or retry via the
                        // links.
                        case MSG_SHOW_CONTENT:
                            if (splashDone) {
                                contentLayout.setVisibility(View.VISIBLE);
                            } else if (handler != null) {
                                handler.sendEmptyMessageDelayed(MSG_SHOW_CONTENT,
                                        1000);
                            }
                            break;

                        case MSG_GO_LAUNCHER:
                            goToCpLauncher();
                            break;
                    }

                    return true;
                }
            });
    /**
     * One-way latch set by goToCpLauncher; it is also saved and restored across recreation.
     */
    private boolean navigating;

    /**
     * 启动游戏初始化activity
     */
    private void goToCpLauncher()
    {
        Log.e(logTag, "SplashScreenActivity goCpLauncherActivity");
        // Later calls are ignored, for example the OK button pressed after a MSG_GO_LAUNCHER
        // message already started the launch.
        if (navigating) {
            Log.e(logTag,
                    "SplashScreenActivity goCpLauncherActivity return!");
            return;
        }
        navigating = true;
        // When resumed the check runs right away; when paused it is delayed 2000 ms and then keeps
        // polling.
        if (!paused) {
            if (handler != null) {
                handler.sendEmptyMessage(MSG_CHECK_LAUNCH);
            }
        } else {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_CHECK_LAUNCH, 2000);
            }
        }
    }

    private void showSplashContent() {
        contentLayout.setVisibility(View.VISIBLE);
        if (policy != null) {
            // HTML rendering is used only when the text has both "<" and "/>" (for example
            // "a<br/>b"); other text is shown as is.
            if (policy.getDesc().contains("<") && policy.getDesc().contains("/>")) {
                descView.setText(Html.fromHtml(policy.getDesc().trim()));
            } else {
                descView.setText(policy.getDesc());
            }
            titleView.setText(policy.getTitle());
        }
    }

    /**
     * Fades the root background from 0.5 to full opacity over the meta-data "<key>_splash_time"
     * milliseconds, defaulting to 1500; the end of the fade marks the splash done.
     */
    private void showSplashImage() {
        if (hasSplashPic) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
            int duration;
            try {
                duration = getPackageManager().getApplicationInfo(
                        getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getInt(
                        FusionCommonSdk.getKey() + "_splash_time",
                        1500);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
                duration = 1500;
            }
            alphaAnimation.setDuration(duration);
            alphaAnimation.setAnimationListener(
                    new Animation.AnimationListener()
                    {

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            Log.d(logTag,
                                    "SplashScreenActivity onAnimationEnd");
                            // Marks the splash done before proceedIfAgreed, so its launch path can
                            // pass the splashDone check in the poll.
                            splashDone = true;

                            proceedIfAgreed();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                    });
            Drawable drawable = null;
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.i(logTag,
                        "SplashScreenActivity 闪屏：横屏");
            } else {
                Log.i(logTag,
                        "SplashScreenActivity 闪屏：竖屏");
            }
            // Only landscape and portrait select a drawable; any other orientation value leaves it
            // null and takes the no-drawable path.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                drawable = ApplicationHelper.getInstance().getDrawable(
                        String.format(Locale.CHINA,
                                "%s_commonsdk_welecome_land",
                                FusionCommonSdk.getKey()));
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                drawable = ApplicationHelper.getInstance().getDrawable(
                        String.format(Locale.CHINA,
                                "%s_commonsdk_welecome",
                                FusionCommonSdk.getKey()));
            }
            // Without a drawable the splash counts as done at once so the flow does not stall
            // waiting for an animation that never runs.
            if (drawable == null) {
                Log.e(logTag,
                        "SplashScreenActivity drawable == null");
                splashDone = true;
                proceedIfAgreed();
                return;
            }
            Log.e(logTag,
                    "SplashScreenActivity drawable:" + drawable);
            rootLayout.setBackground(drawable);
            // The animation starts when the view is next drawn; its end listener then drives the
            // flow.
            rootLayout.setAnimation(alphaAnimation);
        } else {
            Log.e(logTag,
                    "SplashScreenActivity this channel hasPic :false ");
            // splashDone was already set in initWelcomeSdk for this case, so only the consent
            // decision remains.
            proceedIfAgreed();
        }
    }

    /**
     * Runs from onCreate and again after a permission result; with a lifecycle proxy the splash
     * step waits until the proxy calls back, on success or failure alike.
     */
    public void initWelcomeSdk()
    {
        Log.e(logTag, "SplashScreenActivity onCreate");
        ModuleIdentity module = ModuleLoader.getInstance().getModule(this);
        if (module != null) {
            FLogger.e("f_sdk",
                    "渠道sdk对接实例化成功,类名:" + module.getModuleName());
        } else {
            FLogger.e("f_sdk", "渠道sdk对接实例获取失败");
        }
        hasSplashPic = ManifestUtil.getMetaBoolean(this,
                String.format(Locale.CHINA, "%s_splash_pic", sdkKey),
                false);
        if (!hasSplashPic) {
            splashDone = true;

        }
        if (module instanceof IwelcomeActivityProxy) {
            IwelcomeActivityProxy welcomeActivityProxy = (IwelcomeActivityProxy) module;
            FLogger.d("welcomeActivityProxy",
                    String.valueOf(welcomeActivityProxy));
            lifeCycle = welcomeActivityProxy.getProxy();
            FLogger.d("welcomeActivityProxy",
                    String.valueOf(lifeCycle));
            lifeCycle.welcomeActivityOnCreate(this,
                    new ICommonCallBack()
                    {

                        @Override
                        public void onFailed(int code, String msg)
                        {
                            FLogger.e(logTag, "code:" + code + " msg:" + msg);
                            showSplashImage();
                        }

                        @Override
                        public void onSuccess(int code, String msg)
                        {
                            FLogger.d(logTag, "code:" + code + " msg:" + msg);
                            showSplashImage();
                        }

                    });

        } else {
            showSplashImage();
        }
    }

	private void requestPermissions(Context mActivity) {
		Log.e("SplashScreenActivity", "setPermission");
		missingPermissions.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(permissions[i]);
			}
		}
		if (missingPermissions.size() > 0) {
			ActivityCompat.requestPermissions(this, permissions,
					permissionRequestCode);
		} else {
			initWelcomeSdk();
		}
	}

    /**
     * Synchronized and skipped when a policy is loaded, consent is stored, or a request is in
     * flight. On success the policy's isOpen chooses: 1 shows the consent text, any other value
     * goes to the launcher, and a null policy only reveals the buttons. Errors also reveal the
     * buttons.
     */
    synchronized void fetchPolicy() {
        boolean agreed = getSharedPreferences("fusion_config_" + SdkConfig.getInstance().getGameId(), Activity.MODE_PRIVATE).getBoolean("agreen_protocol", false);
        if (policy != null || agreed) return;
        if (policyRequesting) return;
        policyRequesting = true;
        String url = SdkConfig.getInstance().getUrl();
        // The request URL is built from the SDK base URL with the "api_url"/"get_before" entry.
        url = UrlConfig.getInstance().buildUrlFromBase(url, "api_url", "get_before");
        Context appContext = FusionCommonSdk.getInstance().getContext();
        CommonInterface module = ModuleLoader.getInstance().getModule(appContext);
        String channelName = module != null ? module.getChannelName() : null;
        String channelVersion = module != null ? module.getChannelVersion() : null;
        // These two channel names get consent stored automatically and go straight to the launcher
        // without any request.
        if ("gosu".equals(channelName) || "lchyhg".equals(channelName)) {
            getSharedPreferences("fusion_config_" + SdkConfig.getInstance().getGameId(), Activity.MODE_PRIVATE).edit().putBoolean("agreen_protocol", true).apply();
            FLogger.e(logTag, "特殊渠道跳过隐私协议" + channelName);
            if (handler != null) handler.sendEmptyMessage(MSG_GO_LAUNCHER);
            return;
        }
        ApiClient.requestAsyncSigned(channelName, channelVersion, url, null, new SuccessCallback<ProtocolInfo>() {
            @Override
            public void onSuccess(ProtocolInfo loadedPolicy) {
                // The shell preferences keep the agreement and privacy URLs, rewritten only when
                // the "policy" throttle allows it.
                if (loadedPolicy != null && TriggerThrottle.shouldTrigger(getApplicationContext(), "policy")) {
                    final SharedPreferences.Editor edit = getSharedPreferences(USER_SHELL_PREFS, Activity.MODE_PRIVATE).edit();
                    edit.putString("agreement_url", loadedPolicy.getBeProtocol());
                    edit.putString("private_url", loadedPolicy.getBePrivacy());
                    edit.apply();
                }
                // Stored before the flag is cleared, so a fetch started after this point returns
                // early on policy != null.
                policy = loadedPolicy;
                policyRequesting = false;
                if (policy != null) {
                    if (policy.getIsOpen() == 1) {
                        if (handler != null) handler.sendEmptyMessage(MSG_SHOW_POLICY);
                    } else {
                        if (handler != null) handler.sendEmptyMessage(MSG_GO_LAUNCHER);
                    }
                } else if (handler != null) {
                    handler.sendEmptyMessage(MSG_SHOW_CONTENT);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                policyRequesting = false;
                if (handler != null) handler.sendEmptyMessage(MSG_SHOW_CONTENT);
            }
        });
    }

}
