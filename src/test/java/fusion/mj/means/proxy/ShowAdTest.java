/*
 * Checks FusionShowAd's argument checks. A banner call succeeds, while type 0, type 6, a rewarded
 * ad with an empty address and a null activity produce no callback at all. A rewarded ad with an
 * address and an insert ad each succeed. One AdCallback collects results across all calls, so the
 * counts are cumulative.
 */
package fusion.mj.means.proxy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import fusion.SdkTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** FusionShowAd's type and address checks. */
public class ShowAdTest extends SdkTest {
    private final List<String> results = new ArrayList<>();
    private final FusionCommonSdk.AdCallback callback = new FusionCommonSdk.AdCallback() {
        @Override
        public void onSuccess(String message) {
            results.add("ok:" + message);
        }

        @Override
        public void onFailure(String message) {
            results.add("fail:" + message);
        }
    };

    @Test
    public void goodCallSucceedsAndBadTypesOrRewardWithoutAddressAreDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FusionCommonSdk sdk = FusionCommonSdk.getInstance();
        sdk.FusionShowAd(activity, FusionCommonSdk.TYPE_AD_BANNER, null, callback);
        assertEquals(List.of("ok:播放成功"), results);

        // Types 0 and 6 are outside the accepted range, so both calls are dropped without reaching
        // the callback.
        sdk.FusionShowAd(activity, 0, "http://game/reward", callback);
        sdk.FusionShowAd(activity, 6, "http://game/reward", callback);
        // For a rewarded ad, an empty address counts as missing.
        sdk.FusionShowAd(activity, FusionCommonSdk.TYPE_AD_REWARDED, "", callback);
        sdk.FusionShowAd(null, FusionCommonSdk.TYPE_AD_BANNER, null, callback);
        // Still one, so the rejected calls reported neither success nor onFailure.
        assertEquals(1, results.size());

        sdk.FusionShowAd(activity, FusionCommonSdk.TYPE_AD_REWARDED, "http://game/reward", callback);
        sdk.FusionShowAd(activity, FusionCommonSdk.TYPE_AD_INSERT, null, callback);
        // Each good call added one result, taking the shared count from 1 to 3.
        assertEquals(3, results.size());
    }
}
