package fusion.mj.communal.activity;

import android.app.Activity;

/**
 * 获得Activity回调
 */
public interface ActivityReadyCallback {
    /**
     * 直接获得Activity
     */
    void onActivityReady(Activity activity);
}
