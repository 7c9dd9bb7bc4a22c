/*
 * Checks the SDK's read-only queries: channel id, name and version, package id, context and utma,
 * plus the optcApi toast. Values come from the example's configuration and can be overridden by
 * manifest meta-data. A channel JSON file inside the installed APK replaces them. installApk
 * writes such an APK and clears SdkConfig, so the next query reads the new data.
 */
package fusion.mj.means.proxy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.example.game.GameActivity;

import fusion.SdkTest;
import fusion.communal.primary.SdkConfig;
import fusion.mj.communal.utils.various.OaidManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The game's queries and optcApi. */
public class QueriesTest extends SdkTest {
    /**
     * JUnit builds a new test object per test, so this captures the current test's Application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final FusionCommonSdk sdk = FusionCommonSdk.getInstance();

    /**
     * A previous test's network threads may have rebuilt SdkConfig on that test's Application after
     * the reset, so the config is read anew here, as on a fresh start.
     */
    @Before
    public void freshConfig() throws Exception {
        // Both the cached instance and its context are cleared; installApk calls this again after
        // swapping the APK.
        clear(SdkConfig.class, "instance", "context");
    }

    @Test
    public void gameReadsChannelPackageAndUtmaAndOptcApiShowsToast() throws Exception {
        // An Activity is needed here because, with no utma cached, getUtma refuses a plain
        // Context, as the second test shows.
        GameActivity game = startGame();
        assertEquals(11, sdk.getChannelId());
        assertEquals("mi", sdk.getChannelName());
        assertEquals("3.4.3.0", sdk.getChannelVersion());
        assertEquals("2001", sdk.getPackageId());
        assertSame(app, sdk.getContext());
        sdk.optcApi("share", "{}");
        // The toast text embeds the type argument, so a different type changes the expected
        // string.
        assertEquals("成功调用optcApi接口type:share", ShadowToast.getTextOfLatestToast());
        // utma stays null until the OAID has arrived, and then it must equal the id OaidManager
        // holds.
        await("oaid", () -> sdk.getUtma(game) != null);
        assertEquals(OaidManager.getOaid(), sdk.getUtma(game));
    }

    @Test
    public void manifestOverridesAndApkChannelDataWin() throws Exception {
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // -1 and "" mean "not set".
        meta.putInt("fusion_out_id", -1);
        meta.putString("fusion_out_name", "");
        // With the not-set values in place, id and name fall back to the configured 11 and "mi".
        assertEquals(11, sdk.getChannelId());
        assertEquals("mi", sdk.getChannelName());
        // The meta-data is read on every query, so changing the bundle after start is enough to
        // override both values.
        meta.putInt("fusion_out_id", 38);
        meta.putString("fusion_out_name", "mi_out");
        assertEquals(38, sdk.getChannelId());
        assertEquals("mi_out", sdk.getChannelName());

        // Without a cached utma only an Activity may ask.
        assertThrows(Exception.class, () -> sdk.getUtma(app));
        // From hume_channel_id x_12_34_56 the package id comes out as 34, the third
        // underscore-separated part. dq_utma then answers getUtma even for a non-Activity context.
        installApk("{\"hume_channel_id\":\"x_12_34_56\",\"dq_utma\":\"apk-utma\"}");
        assertEquals("34", sdk.getPackageId());
        assertEquals("apk-utma", sdk.getUtma(app));
        // An explicit package_id takes precedence over the part taken from hume_channel_id.
        installApk("{\"hume_channel_id\":\"x_12_34_56\",\"package_id\":\"77\"}");
        assertEquals("77", sdk.getPackageId());
    }

    /** Points the installed APK at a zip holding this channel data. */
    private void installApk(String channelJson) throws Exception {
        File apk = File.createTempFile("game", ".apk", app.getCacheDir());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The only entry written; the channel data is read from this name inside the APK.
            zip.putNextEntry(new ZipEntry("META-INF/fusion_channel.json"));
            zip.write(channelJson.getBytes(UTF_8));
        }
        // Repointing sourceDir changes which file is read as the installed APK without
        // reinstalling the package.
        app.getApplicationInfo().sourceDir = apk.getPath();
        // Without this, the cached SdkConfig would keep the previous APK's channel data.
        freshConfig();
    }
}
