package fusion.mj.communal.activity;

import android.app.Activity;

/**
 * Activity配对回调
 */
public interface ActivityPairCallback {
    /**
     * 配对的两个Activity
     */
    void onActivityPair(Activity observer, Activity source);
}
