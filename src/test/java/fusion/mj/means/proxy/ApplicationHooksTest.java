/*
 * Checks what the example GameApplication's hooks set up during Robolectric's application start,
 * before the test body runs. These are the SDK context, the XiaoMi module with its configured app
 * id, the helper's layout lookup, the activity tracker, and the log switch with its broadcast
 * receiver. The test then calls the remaining application hooks by hand and waits for their
 * records in sdk.bin. It ends by checking where the log cache goes when there is no external cache
 * directory.
 */
package fusion.mj.means.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;

import fusion.SdkTest;
import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.activity.ActivityTracker;
import fusion.mj.communal.commonsdk.ApiLogCache;
import fusion.mj.communal.utils.various.ApplicationHelper;
import fusion.mj.means.module.ModuleLoader;
import fusion.sdk.channel.xiaomi.XiaoMi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The example GameApplication's hooks, as Robolectric has run them before the test. */
public class ApplicationHooksTest extends SdkTest {

    /** The text LifecycleProxy has written to sdk.bin so far. */
    static String records() {
        // A missing or unreadable file reads as empty, so a caller polling with await keeps
        // waiting instead of failing on its first try.
        try {
            return new String(Files.readAllBytes(new File(ApiLogCache.cacheDir, "sdk.bin").toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void hooksLoadChannelAndSetUpTrackerHelperAndLogSwitchBeforeFirstActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FusionCommonSdk sdk = FusionCommonSdk.getInstance();
        assertSame(app, sdk.getContext());
        Object channel = ModuleLoader.getInstance().getModule(app);
        assertTrue(channel instanceof XiaoMi);
        // Reads the private field to show the channel took its configured app id during start.
        assertEquals("mi2882303761517", field(XiaoMi.class, "xiaomi_appid").get(channel));
        // A non-zero id shows the helper was set up with the app's resources and found the layout
        // named base_help.
        assertNotEquals(0, ApplicationHelper.getInstance().getLayoutId("base_help"));
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        // The tracker was registered early enough to see the very first activity.
        assertSame(first, ActivityTracker.AppLifecycleHelper.getCurrentActivity());

        // The log switch is off, and the receiver that turns it on is listening.
        assertFalse(ReleaseSwitch.SHOW_LOG);
        app.sendBroadcast(new Intent("fusion.mj.communal.element.fusionReceiver").putExtra("content", "open_log"));
        // Gives the broadcast time to reach the receiver before the switch is checked.
        idle(Duration.ofMillis(10));
        assertTrue(ReleaseSwitch.SHOW_LOG);
        // The next start reads the stored switch.
        ReleaseSwitch.SHOW_LOG = false;
        // The in-memory flag was cleared just above, so true here can only come from the stored
        // switch.
        sdk.onApplicationCreate(app);
        assertTrue(ReleaseSwitch.SHOW_LOG);

        sdk.onApplicationConfigurationChanged(app, app.getResources().getConfiguration());
        sdk.onApplicationTerminate(app);
        // Polled rather than read once, since the writes may land after each hook returns.
        await("hook records", () -> records().contains(ApiLogCache.ON_APPLICATION_ATTACH_BASE_CONTEXT)
                && records().contains(ApiLogCache.ON_APPLICATION_CREATE)
                && records().contains(ApiLogCache.ON_APPLICATION_CONFIGURATION_CHANGED)
                && records().contains(ApiLogCache.ON_APPLICATION_TERMINATE));

        // Without an external cache directory the log goes to the internal cache.
        ApiLogCache.getInstance().init(new ContextWrapper(app) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        });
        assertEquals(app.getCacheDir().getAbsolutePath(), ApiLogCache.cacheDir);
    }
}
