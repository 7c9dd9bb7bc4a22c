/*
 * Gives every SDK test the same harness. A JVM-wide security manager turns exits made from SDK
 * code into exceptions a test can catch, and one server per test class answers the SDK's requests.
 * After each test, reflection writes defaults into the SDK's static fields. Tests start the game,
 * move time forward with idle or await, and judge the outcome by the text the game writes to its
 * log view.
 */
package fusion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.example.game.GameActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import fusion.communal.primary.SdkConfig;
import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.activity.ActivityTracker;
import fusion.mj.communal.api.ApiClient;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.commonsdk.ApiLogCache;
import fusion.mj.communal.eventbus.EventBus;
import fusion.mj.communal.net.check.NetworkMonitor;
import fusion.mj.communal.stats.SdkStatsReporter;
import fusion.mj.communal.update.DownLoadService;
import fusion.mj.communal.utils.various.ApplicationHelper;
import fusion.mj.communal.utils.various.ClickThrottle;
import fusion.mj.communal.utils.various.DeviceInfo;
import fusion.mj.communal.utils.various.OaidManager;
import fusion.mj.communal.utils.various.OaidStore;
import fusion.mj.means.callback.ActivityCallback;
import fusion.mj.means.module.ModuleLoader;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/**
 * Base of the tests: the example game's Application (from example/AndroidManifest.xml) has already
 * handed its hooks to the SDK when a test starts; the platform server stand-in runs on its port; an
 * exit of the process becomes a SecurityException; and the SDK's static state is cleared after each
 * test so that the next test's Application starts it anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected static PlatformServer server;

    static {
        // Set in a static initializer, so it is in force before any test runs. Every permission is
        // allowed, so only exits behave differently.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Only the SDK's own exits are stopped; the test runner still ends its JVM.
                if (StackWalker.getInstance().walk(frames -> frames.anyMatch(
                        f -> f.getClassName().startsWith("fusion.") && !f.getClassName().startsWith("fusion.SdkTest")))) {
                    // The prefix test also passes over this anonymous class, fusion.SdkTest$1,
                    // which is itself on the stack here; without that every exit would match. The
                    // status travels in the message, so exit(0) gives "exit 0", which tests
                    // compare against.
                    throw new SecurityException("exit " + status);
                }
            }
        });
    }

    /**
     * Runs before the first test's Application is made, whose channel module asks the server for its
     * settings at once.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start();
    }

    @After
    public void resetSdk() throws Exception {
        server.reset();
        // Tests set 0 to make the channel's pay succeed and 10002 to make its exit return without
        // confirming; -1 and 10001 bring back a failing pay and a confirmed exit.
        MiCommplatform.setPayResultCode(-1);
        MiCommplatform.setExitCode(10001);
        // The facade stays, since Robolectric ends the Application (onApplicationTerminate) after this;
        // the next Application's attach gives it a new proxy and channel module.
        Object facade = field(FusionCommonSdk.class, "facade").get(FusionCommonSdk.getInstance());
        // Dropping the listener and the user data keeps one test's game callbacks and role data
        // from reaching the next test's game.
        field(facade.getClass(), "listener").set(facade, null);
        field(facade.getClass(), "userExtraData").set(facade, null);
        field(FusionCommonSdk.class, "context").set(FusionCommonSdk.getInstance(), null);
        clear(ModuleLoader.class, "instance");
        clear(SdkConfig.class, "instance", "context");
        clear(NetworkMonitor.class, "instance");
        clear(OaidManager.class, "instance", "appContext", "oaid", "oaidReady");
        clear(ActivityTracker.AppLifecycleHelper.class, "current", "registered");
        clear(OaidStore.class, "instance");
        clear(DeviceInfo.class, "instance", "loginFlag");
        clear(ApiLogCache.class, "instance");
        clear(ApplicationHelper.class, "instance");
        clear(SdkStatsReporter.class, "instance");
        clear(DownLoadService.class, "downloadManager");
        clear(EventBus.class, "defaultInstance");
        clear(ApiClient.class, "extraParam");
        clear(ClickThrottle.class, "lastClickTime");
        clear(ReleaseSwitch.class, "SHOW_LOG");
        // Replaced by a new object instead of cleared, so an address a test changed, such as
        // apiUrl in the network-failure test, does not carry over.
        field(UrlConfig.class, "INSTANCE").set(null, new UrlConfig());
    }

    /**
     * Works on static fields only, through the null target. A boolean gets false, a long gets 0
     * and any other type gets null, so an int field would throw IllegalArgumentException and an
     * unknown name NoSuchFieldException.
     */
    protected static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = field(type, name);
            Class<?> t = field.getType();
            field.set(null, t == boolean.class ? false : t == long.class ? 0L : null);
        }
    }

    protected static Field field(Class<?> type, String name) throws Exception {
        // Sees only fields declared by type itself, not inherited ones; setAccessible lets private
        // ones be read and written.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The app's meta-data, as a copy the test may change. */
    protected static Bundle meta() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Assigning the copy back makes it the Bundle the package manager hands out, so a key the
        // test removes is gone when the SDK next reads meta-data.
        return info.applicationInfo.metaData = new Bundle(info.applicationInfo.metaData);
    }

    /** A channel's activity callback that records the names of its calls, or throws on each when fail is set. */
    protected static ActivityCallback recordingCallback(List<String> calls, boolean fail) {
        return (ActivityCallback) Proxy.newProxyInstance(ActivityCallback.class.getClassLoader(),
                new Class<?>[]{ActivityCallback.class}, (self, method, args) -> {
                    // For equals this compares by identity, so the proxy equals only itself.
                    if (method.getDeclaringClass() == Object.class) {
                        return self == args[0];
                    }
                    // With fail set, every callback throws an IllegalStateException named after
                    // the method. Otherwise names are appended in call order and null is returned,
                    // which suits methods with no result.
                    if (fail) {
                        throw new IllegalStateException(method.getName());
                    }
                    calls.add(method.getName());
                    return null;
                });
    }

    /** Runs the main looper for a while, as time passes on a device. */
    protected static void idle(Duration duration) {
        // Moves the main looper's clock forward by duration and runs the tasks that fall due in
        // that span, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the main looper and the SDK's network threads run until done holds. */
    protected static void await(String what, BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 100 ms looper time plus 20 ms real sleep, which is up to 30 s of
        // device time and about 6 s of waiting. The sleep gives background threads time to answer.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more, so a condition that became true in the last round passes, and a
        // timeout fails naming what.
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** The example game's entry activity, started as the splash screen starts it. */
    protected static GameActivity startGame() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    protected static boolean shows(GameActivity game, String text) {
        // Matches anywhere in the log, so a bare callback name such as "initFailed" matches every
        // message of that callback.
        return game.log.getText().toString().contains(text);
    }
}
