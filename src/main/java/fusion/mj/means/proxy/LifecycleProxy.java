/*
 * Routes application and activity lifecycle events to a channel module that ModuleLoader builds
 * from the base context. onApplicationAttachBaseContext has to run first: it loads the module,
 * keeps it as appCallback if it implements ApplicationCallback, and adds it to an
 * ActivityCallbackDispatcher if it implements ActivityCallback. Most hooks then write a record to
 * the ApiLogCache singleton and forward the event to one of those two fields only when that field
 * is set. Events that arrive before attach, or after a failed load, are therefore only recorded.
 * onApplicationCreate also sets up activity tracking, ApplicationHelper and FLogger before the
 * module's own onCreate.
 */
package fusion.mj.means.proxy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import fusion.mj.communal.activity.ActivityTracker;
import fusion.mj.communal.commonsdk.ApiLogCache;
import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.element.FusionReceiver;
import fusion.mj.communal.utils.various.ApplicationHelper;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.means.callback.ActivityCallback;
import fusion.mj.means.callback.ActivityCallbackDispatcher;
import fusion.mj.means.callback.ApplicationCallback;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.module.ModuleLoader;

public class LifecycleProxy {
    /**
     * Created on the first successful attach even when the module is not an ActivityCallback, so
     * from then on activity events reach the dispatcher, which may hold no callbacks.
     */
    private ActivityCallbackDispatcher activityCallback;
    /**
     * Stays null when attach loaded no module or the loaded module is not an ApplicationCallback;
     * every application-level hook checks it.
     */
    private ApplicationCallback appCallback;


    /**
     * When ReleaseSwitch.SHOW_LOG is already true, the preference and receiver steps are skipped
     * and FLogger is simply enabled. Otherwise a stored open_log flag of true turns SHOW_LOG on,
     * and a false or missing flag registers a FusionReceiver for the action below instead.
     */
    private void initLogAndReceiver(Application app) {
        try {
            if(!ReleaseSwitch.SHOW_LOG){
                boolean openLog =
                        app.getSharedPreferences("bqi_user_shell", Context.MODE_PRIVATE)
                                .getBoolean("open_log", false);
                if(openLog){
                    ReleaseSwitch.SHOW_LOG = true;
                }else{
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("fusion.mj.communal.element.fusionReceiver");
                    FusionReceiver receiver = new FusionReceiver();
                    // From API 26 the flags overload is used with RECEIVER_EXPORTED, so broadcasts
                    // from other apps carrying this action can reach the receiver; older releases
                    // take the two-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // 针对 API >= 26
                        app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        app.registerReceiver(receiver, filter);
                    }
                }
            }
            // Gets the final SHOW_LOG value, but an exception thrown earlier in the try, such as
            // from registration, skips this call and only writes to Log.
            FLogger.init(ReleaseSwitch.SHOW_LOG);
        } catch (Exception e) {
            Log.e("f_sdk", "initLogAndReceiver: " + e);
        }
    }


    public void onApplicationAttachBaseContext(Application app, Context base) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_APPLICATION_ATTACH_BASE_CONTEXT, app);
        CommonInterface channelModule = ModuleLoader.getInstance().getModule(base);

        // On a failed load both callback fields stay null, so every later event is only recorded
        // in ApiLogCache.
        if (channelModule == null) {
            Log.e("f_sdk", "渠道sdk对接实例化失败,channelModule is null");
            return;
        }
        Log.e("f_sdk", "渠道sdk对接实例化成功,类名:" + channelModule.getModuleName());
        // The module's onAttachBaseContext runs inside this call, before the module is added to
        // the activity dispatcher.
        bindAppCallback(app, base, channelModule);

        //如果渠道sdk对接类实现了 ActivityCallback,则添加进dispatcher中
        registerActivityCallback(channelModule);

    }


    public void onApplicationTerminate(Application app) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_APPLICATION_TERMINATE, app);
        if (appCallback != null) {
            appCallback.onTerminate(app);
        }
    }

    /**
     * Activity hooks like this one record the event first and forward it only once attach has
     * created the dispatcher.
     */
    public void onPause(Activity activity) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_PAUSE, activity);
        if (activityCallback != null) {
            activityCallback.onPause(activity);
        }
    }


    public void onRestart(Activity activity) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_RESTART, activity);
        if (activityCallback != null) {
            activityCallback.onRestart(activity);
        }
    }


    public void onResume(Activity activity) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_RESUME, activity);
        if (activityCallback != null) {
            activityCallback.onResume(activity);
        }
    }


    public void onStart(Activity activity) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_START, activity);
        if (activityCallback != null) {
            activityCallback.onStart(activity);
        }
    }


    public void onStop(Activity activity) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_STOP, activity);
        if (activityCallback != null) {
            activityCallback.onStop(activity);
        }
    }

    /**
     * Unlike the other hooks it writes nothing to ApiLogCache and skips the dispatcher; the
     * activity goes to ActivityTracker together with its application, whose tracking
     * onApplicationCreate initialised.
     */
    public void onActivityCreate(Activity activity) {
        ActivityTracker.AppLifecycleHelper.track(activity.getApplication(), activity);
    }
    /**
     * The dispatcher is built once and reused, so each call with a module that implements
     * ActivityCallback adds that module to the same dispatcher.
     */
    private void registerActivityCallback(CommonInterface channelModule) {
        if (activityCallback == null) {
            activityCallback = new ActivityCallbackDispatcher();
        }
        if (channelModule instanceof ActivityCallback) {
            activityCallback.addCallback((ActivityCallback) channelModule);
        }
    }
    /**
     * Only the first module that implements ApplicationCallback is kept. A later call does not replace it,
     * but onAttachBaseContext is still invoked on the kept one with the new context.
     */
    private void bindAppCallback(Application app, Context base, CommonInterface channelModule) {
        if (appCallback == null && channelModule instanceof ApplicationCallback) {
            appCallback = (ApplicationCallback) channelModule;
        }

        if (appCallback != null) {
            appCallback.onAttachBaseContext(app, base);
        }
    }
    public void onDestroy(Activity activity) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_DESTROY, activity);
        if (activityCallback != null) {
            activityCallback.onDestroy(activity);
        }
    }


    /**
     * Application-level configuration changes go to appCallback, while the activity-level
     * onConfigurationChanged below goes to the dispatcher.
     */
    public void onApplicationConfigurationChanged(Application app, Configuration newConfig) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_APPLICATION_CONFIGURATION_CHANGED, app);
        if (appCallback != null) {
            appCallback.onConfigurationChanged(app, newConfig);
        }
    }

    /**
     * The tracker, helper and logging are all set up before the module's onCreate runs.
     * appCallback is null if attach found no ApplicationCallback module.
     */
    public void onApplicationCreate(Application app) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_APPLICATION_CREATE, app);
        ActivityTracker.AppLifecycleHelper.init(app);
        ApplicationHelper.init(app);
        //初始化日志和监听器
        initLogAndReceiver(app);
        if (appCallback != null) {
            appCallback.onCreate(app);
        }
    }

    /**
     * Walks the running app processes for the entry whose pid equals this process's id and returns
     * its name, or null when no entry matches.
     */
    private String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int myPid = android.os.Process.myPid();//当前进程号
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == myPid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_ACTIVITY_RESULT, activity);
        if (activityCallback != null) {
            activityCallback.onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    public void onBackPressed(Activity activity) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_BACK_PRESSED, activity);
        if (activityCallback != null) {
            activityCallback.onBackPressed(activity);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_CONFIGURATION_CHANGED, activity);
        if (activityCallback != null) {
            activityCallback.onConfigurationChanged(activity, newConfig);
        }
    }
    public void onNewIntent(Activity activity, Intent intent) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_NEW_INTENT, activity);
        if (activityCallback != null) {
            activityCallback.onNewIntent(activity, intent);
        }
    }

    /**
     * The permission and result arrays are handed on as received, with no length check here.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_REQUEST_PERMISSIONS_RESULT, activity);
        if (activityCallback != null) {
            activityCallback.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        ApiLogCache.getInstance().saveRecord(ApiLogCache.ON_WINDOW_FOCUS_CHANGED, activity);
        if (activityCallback != null) {
            activityCallback.onWindowFocusChanged(activity, hasFocus);
        }
    }
}
