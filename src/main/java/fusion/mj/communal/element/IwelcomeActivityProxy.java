/*
 * Defines the hook a channel module exposes to the splash screen. getProxy supplies one lifecycle
 * object, and the splash forwards its creation, results, back presses, configuration, focus and
 * permission events to it, each with the splash activity as the first argument.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import fusion.mj.means.callback.ICommonCallBack;

/**
 * 渠道模块实现此接口后，SplashScreenActivity 把自己的生命周期交给 getProxy() 返回的对象
 */
public interface IwelcomeActivityProxy {

    /**
     * 不能返回null：SplashScreenActivity 会直接调用其 welcomeActivityOnCreate
     */
    IwelcomeActivityLifeCycle getProxy();

    /**
     * Apart from welcomeActivityOnCreate, each method matches an Activity callback of the same
     * name and takes that callback's parameters after the activity.
     */
    interface IwelcomeActivityLifeCycle {

        /**
         * 闪屏开始前调用，成功或失败都必须回调 callBack，闪屏才会继续
         */
        void welcomeActivityOnCreate(Activity activity, ICommonCallBack callBack);

        void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onBackPressed(Activity activity);

        void welcomeActivityOnConfigurationChanged(Activity activity, Configuration newConfig);

        void welcomeActivityOnDestroy(Activity activity);

        void welcomeActivityOnNewIntent(Activity activity, Intent intent);

        void welcomeActivityOnPause(Activity activity);

        void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void welcomeActivityOnRestart(Activity activity);

        void welcomeActivityOnResume(Activity activity);

        void welcomeActivityOnStart(Activity activity);

        void welcomeActivityOnStop(Activity activity);

        void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus);
    }
}
