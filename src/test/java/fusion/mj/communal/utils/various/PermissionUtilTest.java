/*
 * PermissionUtil.request starts RequestPermissionsHelpActivity from the game activity. helper()
 * builds that helper from the started intent, and the test answers the helper's request by calling
 * onRequestPermissionsResult itself. The callback records granted or denied into results in order.
 * The third test follows the settings path: after a refusal, a dialog's positive button opens the
 * app details page for a result, and the answer arrives only when that result returns.
 */
package fusion.mj.communal.utils.various;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;

import fusion.SdkTest;
import fusion.mj.communal.element.RequestPermissionsHelpActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** PermissionUtil asks through RequestPermissionsHelpActivity; the settings page answers later. */
public class PermissionUtilTest extends SdkTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private final List<String> results = new ArrayList<>();
    /**
     * A single callback serves every request in a test, so results grows across requests.
     */
    private final PermissionUtil.PermissionCallback callback = new PermissionUtil.PermissionCallback() {
        @Override
        public void onGranted() {
            results.add("granted");
        }

        @Override
        public void onDenied() {
            results.add("denied");
        }
    };

    /**
     * getNextStartedActivity takes intents in order, so each request needs exactly one helper()
     * call, or the next call would build from an older intent.
     */
    private static RequestPermissionsHelpActivity helper(Activity game) {
        return Robolectric.buildActivity(RequestPermissionsHelpActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void requestAsksForMissingPermissionsAndAnswersTheResult() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionUtil.request(game, CAMERA, callback);
        RequestPermissionsHelpActivity helper = helper(game);
        ShadowActivity.PermissionsRequest asked = shadowOf(helper).getLastRequestedPermission();
        assertEquals(List.of(CAMERA), List.of(asked.requestedPermissions));
        // A denial is answered with denied, and the helper finishes.
        helper.onRequestPermissionsResult(asked.requestCode, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("denied"), results);
        assertTrue(helper.isFinishing());

        PermissionUtil.request(game, CAMERA, callback);
        // The first helper's request code works again here, since every helper uses the same code.
        helper(game).onRequestPermissionsResult(asked.requestCode, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        // once granted, the answer comes without asking
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        // The helper is still started, but with the permission held it answers granted without
        // requesting.
        PermissionUtil.request(game, CAMERA, callback);
        assertNull(shadowOf(helper(game)).getLastRequestedPermission());
        assertEquals(List.of("denied", "granted", "granted"), results);
    }

    @Test
    public void interruptedRequestWithNoResultsIsADenial() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionUtil.request(game, CAMERA, callback);
        // Code 100 with empty arrays, as when the request is interrupted, is answered as a denial.
        helper(game).onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals(List.of("denied"), results);
    }

    @Test
    public void refusalWithGoSettingOpensTheAppSettingsAndAnswersOnReturn() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument true turns on the settings step after a refusal.
        RequestPermissionsHelpActivity.start(game, CAMERA, true, callback);
        RequestPermissionsHelpActivity helper = helper(game);
        helper.onRequestPermissionsResult(100, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted, so the settings activity is started before the test
        // looks for it.
        idle(Duration.ZERO);
        ShadowActivity.IntentForResult settings = shadowOf(helper).getNextStartedActivityForResult();
        // Request code 110, with the app details page for the game's package as the target.
        assertEquals(110, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.example.game", settings.intent.getDataString());
        // No answer yet while the user is away on the settings page.
        assertTrue(results.isEmpty());

        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        // The result code is ignored; the helper checks the permission again, finds it granted,
        // and answers granted.
        shadowOf(helper).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("granted"), results);
    }
}
