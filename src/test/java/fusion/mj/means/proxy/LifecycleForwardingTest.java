/*
 * Checks that the example GameActivity's lifecycle calls pass through the facade's LifecycleProxy
 * to the ActivityCallbackDispatcher, and on to every registered callback under the same method
 * names. Each kind of call is also logged to sdk.bin. The test reaches the dispatcher by
 * reflection and confirms its only callback is the channel module. It then appends a recorder and
 * drives one activity through a full lifecycle, plus result, permission and role-report calls.
 */
package fusion.mj.means.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.game.GameActivity;

import fusion.SdkTest;
import fusion.mj.communal.commonsdk.ApiLogCache;
import fusion.mj.means.callback.ActivityCallbackDispatcher;
import fusion.mj.means.module.ModuleLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The example game's twelve lifecycle calls reach the channel module and sdk.bin, beside its role report. */
public class LifecycleForwardingTest extends SdkTest {

    @Test
    public void gameLifecycleReachesChannelCallbacksUnderTheSameNames() throws Exception {
        // The chain facade, proxy, activityCallback is all private, so each step is read by field
        // name; renaming any of these fields breaks the test here.
        Object facade = field(FusionCommonSdk.class, "facade").get(FusionCommonSdk.getInstance());
        Object proxy = field(facade.getClass(), "proxy").get(facade);
        ActivityCallbackDispatcher dispatcher =
                (ActivityCallbackDispatcher) field(LifecycleProxy.class, "activityCallback").get(proxy);
        // The channel module is the dispatcher's callback; a recorder placed after it sees each call.
        assertEquals(List.of(ModuleLoader.getInstance().getModule(RuntimeEnvironment.getApplication())),
                field(ActivityCallbackDispatcher.class, "callbacks").get(dispatcher));
        List<String> calls = new ArrayList<>();
        // Added after the module, so the recorder sits behind the channel callback in the
        // dispatcher's list.
        dispatcher.addCallback(recordingCallback(calls, false));

        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        // Restart is followed by start before resume, which gives the second onStart and onResume
        // in the expected list.
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("game.push"));
        controller.windowFocusChanged(true);
        game.onBackPressed();
        controller.configurationChange(game.getResources().getConfiguration());
        // Request code 7 and result code 0, which is Activity.RESULT_CANCELED, with an empty
        // intent.
        shadowOf(game).callOnActivityResult(7, 0, new Intent());
        game.onRequestPermissionsResult(8, new String[0], new int[0]);
        // The role report produces no lifecycle callback, only the SUBMIT_DATA record checked
        // below.
        game.submitRole(FusionUserExtraData.DATA_TYPE_4);
        controller.pause().stop().destroy();

        // The match is exact, so a call that the dispatcher drops, repeats or reorders fails here.
        assertEquals(List.of("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onNewIntent", "onWindowFocusChanged", "onBackPressed", "onConfigurationChanged",
                "onActivityResult", "onRequestPermissionsResult", "onPause", "onStop", "onDestroy"), calls);
        String[] records = {ApiLogCache.ON_START, ApiLogCache.ON_RESUME, ApiLogCache.ON_PAUSE, ApiLogCache.ON_STOP,
                ApiLogCache.ON_RESTART, ApiLogCache.ON_NEW_INTENT, ApiLogCache.ON_WINDOW_FOCUS_CHANGED,
                ApiLogCache.ON_BACK_PRESSED, ApiLogCache.ON_CONFIGURATION_CHANGED, ApiLogCache.ON_ACTIVITY_RESULT,
                ApiLogCache.ON_REQUEST_PERMISSIONS_RESULT, ApiLogCache.ON_DESTROY, ApiLogCache.SUBMIT_DATA};
        // Polls until every name is present in sdk.bin; only presence is checked, not order or
        // count.
        await("lifecycle records", () -> List.of(records).stream()
                .allMatch(ApplicationHooksTest.records()::contains));
        // The role report is its own record; the game never logged out.
        assertFalse(ApplicationHooksTest.records().contains(ApiLogCache.LOGOUT));
    }
}
