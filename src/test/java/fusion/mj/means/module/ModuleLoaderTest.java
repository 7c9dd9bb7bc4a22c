/*
 * Checks channel discovery when the manifest names no channel class. The shadowed DexFile serves a
 * fixed class list, and the loader's singleton is cleared so the lookup starts fresh. The test
 * first shows that a dex without the channel class leaves the module null and refuses the game's
 * init. It then adds the class and shows that the next attach finds it. Dex.classes is static
 * state that every DexFile read in this test sees, so it must be set before each attach call.
 */
package fusion.mj.means.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import dalvik.system.DexFile;

import fusion.SdkTest;
import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.sdk.channel.xiaomi.XiaoMi;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Without meta-data fusion_userimp the channel class is found in the APK's dex. */
@Config(shadows = ModuleLoaderTest.Dex.class)
public class ModuleLoaderTest extends SdkTest {

    /** The class names the installed APK's dex lists (Robolectric has no dex to read). */
    @Implements(DexFile.class)
    public static class Dex {
        /**
         * Read on every getClassNameList call and null until the test sets it; it must hold the
         * wanted list before the attach that scans it.
         */
        static String[] classes;

        @Implementation
        protected static String[] getClassNameList(Object cookie) {
            // The cookie is ignored, so every DexFile opened during the test lists the same names.
            return classes;
        }
    }

    @Test
    public void withoutUserimpTheDexIsScannedUntilAChannelClassIsThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removing this key from the package info Robolectric serves is what sends the loader to
        // the dex scan instead of a named class.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("fusion_userimp");
        // Clearing the loader's instance field keeps a module found by an earlier attach from
        // carrying over, so this test's dex list decides the result.
        clear(ModuleLoader.class, "instance");
        FusionCommonSdk sdk = FusionCommonSdk.getInstance();

        // No channel class: the Application still starts, the game's init is refused and the queries
        // give their defaults.
        Dex.classes = new String[]{"com.example.game.GameActivity", "fusion.sdk.channel.xiaomi.XiaoMi$1"};
        // XiaoMi$1 is in the list, yet the module stays null below, so a nested class in the
        // channel package is not taken as the channel.
        sdk.onApplicationAttachBaseContextInApplication(app, app.getBaseContext());
        sdk.onApplicationCreate(app);
        assertNull(ModuleLoader.getInstance().getModule(app));
        assertEquals("", sdk.getChannelName());
        assertEquals(0, sdk.getChannelId());
        List<String> calls = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The proxy records every callback as "name: first argument", so the exact-list assertion
        // also proves that no other callback, such as a success, arrived.
        sdk.FusionInit(activity, (FusionsdkListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FusionsdkListener.class}, (self, method, args) -> {
                    calls.add(method.getName() + ": " + args[0]);
                    return null;
                }));
        assertEquals(List.of("initFailed: 拉起 渠道sdk失败"), calls);

        // A failed lookup is not kept: the next call scans again and finds the channel.
        Dex.classes = new String[]{"com.example.game.GameActivity", "fusion.sdk.channel.xiaomi.XiaoMi$1",
                "fusion.sdk.channel.xiaomi.XiaoMi"};
        // Only the attach hook is repeated; getModule finds the class without onApplicationCreate
        // running again.
        sdk.onApplicationAttachBaseContextInApplication(app, app.getBaseContext());
        assertTrue(ModuleLoader.getInstance().getModule(app) instanceof XiaoMi);
        assertEquals("mi", sdk.getChannelName());
    }
}
