/*
 * Lets fragments consume the back key. Both public overloads choose a fragment manager, either the
 * activity's or a fragment's child manager. Its fragments are then walked from the end of the
 * list, and each visible BackHandler is asked in turn until one returns true.
 */
package fusion.mj.communal.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Offers the back key to the visible BackHandler fragments, topmost first.
 */
public class BackPressHelper {

    /**
     * @return true when a fragment of the activity handled it
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    /**
     * @return true when a child fragment of the fragment handled it
     */
    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager manager) {
        // The support library may leave null slots in this list.
        List<Fragment> fragments = manager.getFragments();
        if (fragments == null) {
            return false;
        }
        // Walking backwards asks the most recently added fragment first; null entries fail the
        // instanceof test and are skipped.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // Hidden fragments are skipped, and the walk stops at the first handler that returns
            // true, so fragments earlier in the list never see the key.
            if (fragment instanceof BackHandler && fragment.isVisible()
                    && ((BackHandler) fragment).handleBackPress()) {
                return true;
            }
        }
        return false;
    }
}
