/*
 * Keeps a weak reference to the activity most recently created or resumed, fed by lifecycle
 * callbacks on the Application. init registers those callbacks, and track also sets the current
 * activity at once. getCurrentActivity reads the field without locking, since it is volatile.
 */
package fusion.mj.communal.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 跟踪当前前台Activity
 */
public class ActivityTracker {

    /**
     * 记住最后创建或恢复的Activity，只持有弱引用，不会让已关闭的页面留在内存中
     */
    public static class AppLifecycleHelper {
        private static volatile WeakReference<Activity> current;
        /**
         * Holds only the last Application passed to init; passing a different one registers a
         * second set of callbacks.
         */
        private static Application registered;

        /**
         * 注册生命周期回调，同一个Application只注册一次
         */
        public static synchronized void init(Application app) {
            if (app == null || app == registered) {
                return;
            }
            registered = app;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Creation and resume both overwrite current, so when B closes and A resumes,
                    // A becomes current again.
                    current = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    current = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // 只清掉正在记录的那个，其他页面关闭不影响当前记录
                    if (getCurrentActivity() == activity) {
                        current = null;
                    }
                }
            });
        }

        /**
         * 直接指定当前Activity，并确保回调已注册，之后的切换照常跟踪
         */
        public static void track(Application app, Activity activity) {
            init(app);
            // Set after init so the callbacks are in place; a later create or resume replaces this
            // value.
            current = new WeakReference<>(activity);
        }

        /**
         * @return 当前Activity，没有或已被回收时为null
         */
        public static Activity getCurrentActivity() {
            // Copied to a local so the null check and get see the same reference even if another
            // thread changes current.
            WeakReference<Activity> ref = current;
            return ref == null ? null : ref.get();
        }
    }
}
