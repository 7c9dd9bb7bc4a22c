/*
 * Sends the SDK's receiver broadcast twice, once with unrelated content and once with open_log.
 * Robolectric's log capture shows that FLogger writes only after open_log. It then clears
 * ReleaseSwitch.SHOW_LOG and runs onApplicationCreate again to show that the switch was stored and
 * is read back at launch.
 */
package fusion.mj.communal.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import fusion.SdkTest;
import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The open_log broadcast turns the SDK's log on at once and for later launches. */
public class FusionReceiverTest extends SdkTest {

    @Test
    public void openLogBroadcastTurnsLoggingOnNowAndForLaterLaunches() {
        Application app = RuntimeEnvironment.getApplication();
        // Logging starts off, so this line and the "other" line must not appear.
        FLogger.e("log_test", "before");
        app.sendBroadcast(new Intent("fusion.mj.communal.element.fusionReceiver").putExtra("content", "other"));
        // Robolectric delivers the broadcast only when the looper runs, so it must idle before the
        // next log call.
        idle(Duration.ZERO);
        FLogger.e("log_test", "other");
        app.sendBroadcast(new Intent("fusion.mj.communal.element.fusionReceiver").putExtra("content", "open_log"));
        idle(Duration.ZERO);
        FLogger.e("log_test", "after");
        List<String> logged = ShadowLog.getLogsForTag("log_test").stream().map(l -> l.msg).collect(Collectors.toList());
        // Only "after" was logged, so content other than open_log leaves logging off.
        assertEquals(List.of("after"), logged);

        // the next launch's application create reads the stored switch
        ReleaseSwitch.SHOW_LOG = false;
        FusionCommonSdk.getInstance().onApplicationCreate(app);
        assertTrue(ReleaseSwitch.SHOW_LOG);
    }
}
