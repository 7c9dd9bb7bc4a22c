/*
 * Four Application hooks, each given the Application instance. onAttachBaseContext also receives
 * the base Context being attached.
 */
package fusion.mj.means.callback;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application生命周期回调，渠道模块实现后由 LifecycleProxy 调用
 */
public interface ApplicationCallback {

    void onCreate(Application app);

    void onAttachBaseContext(Application app, Context context);

    void onConfigurationChanged(Application app, Configuration newConfig);

    void onTerminate(Application app);
}
