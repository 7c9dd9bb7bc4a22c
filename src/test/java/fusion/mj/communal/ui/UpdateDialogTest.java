/*
 * Runs a game start against the fake platform server, whose spread reply makes the game show an
 * UpdateDialog. The test then drives the dialog's download through RequestPermissionsHelpActivity
 * and its install intent. The dialog's handler is swapped for one that records each message as
 * "what:obj", and those strings carry the assertions. At the end the test waits for the game's own
 * login flow so that it does not spill into the next test.
 */
package fusion.mj.communal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import fusion.SdkTest;
import fusion.communal.primary.SdkConfig;
import fusion.mj.communal.element.RequestPermissionsHelpActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import platform.PlatformServer;

/** A spread reply's UpdateDialog downloads the APK and hands it to the installer. */
public class UpdateDialogTest extends SdkTest {

    @Test
    public void spreadReplyDownloadsTheApkAndInstallsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the helper activity started for the download finds the permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // On a device the app's external files dir lies inside external storage; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalFilesDir(null).toPath());
        // The link points at the fake server's apk page; game_version 7 turns up as the prefix of
        // the saved name 7gameupdate.apk.
        server.setContent("spread&index", "{\"spread\":{\"link\":\"" + PlatformServer.BASE + "?page&apk\","
                + "\"type\":\"2\",\"game_version\":\"7\",\"content\":\"v7\"}}");
        startGame();
        await("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();

        // UpdateView's background colour is an emptied literal (BaseDialogView), so show() stops in
        // onCreate before the view and the task key exist: the key is set as onCreate sets it, and the
        // messages meant for the view are taken here.
        field(UpdateDialog.class, "taskKey").set(dialog, SdkConfig.getInstance().getTaskKey());
        List<String> shown = new CopyOnWriteArrayList<>();
        // Each message is recorded as "what:obj" in a list that await's condition reads.
        dialog.handler = new Handler(Looper.getMainLooper(), msg -> shown.add(msg.what + ":" + msg.obj));
        dialog.onStartDownload();
        // onStartDownload started the helper activity; building it from that intent runs the
        // permission step, after which the download proceeds.
        Robolectric.buildActivity(RequestPermissionsHelpActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // 1003 is the success message, the last of the sequence given below.
        await("the download", () -> shown.stream().anyMatch(s -> s.startsWith("1003:")));

        // The last entry reads "1003:" followed by the path, so substring(5) drops those five
        // characters and leaves the file path.
        File apk = new File(shown.get(shown.size() - 1).substring(5));
        assertEquals("7gameupdate.apk", apk.getName());
        assertTrue(apk.length() > 0);
        // MSG_START, then MSG_PROGRESS up to the file's length, then MSG_SUCCESS with its path
        assertEquals("1000:onStartDownload", shown.get(0));
        // The last progress message reports the file's full length, so the download ran to its
        // end.
        assertEquals("1001:" + apk.length(), shown.get(shown.size() - 2));

        // Install opens the APK with ACTION_VIEW and the package-archive MIME type, through a
        // content URI from the app's file provider.
        dialog.onInstall();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.example.game.fileprovider", install.getData().getAuthority());
        // the game's own flow goes on meanwhile (initSuc, login); let it end before the next test
        await("the game's login flow", () -> server.routes().contains("init&restrict_package"));
        idle(Duration.ofSeconds(1));
    }
}
