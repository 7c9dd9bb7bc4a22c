/*
 * Checks the OAID path two ways. The first test requests the id through OaidManager, then compares
 * what getUtma returns on FusionCommonSdk and DeviceInfo with the id the identifier SDK hands
 * straight to a listener. The second test drives three caller classes through reflection. Each
 * caller is built once with a class loader that cannot find the listener interface, and once with
 * the real loader to make its listener proxy, which is then fed failing OnSupport calls. Every
 * failure reaches the shared callback as "support:oaid".
 */
package fusion.mj.communal.utils.various;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.dqoaid.IdSupplier;
import com.dqoaid.OaidUtil;

import fusion.SdkTest;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The OAID request (FusionInit's first step) reaches the identifier SDK; getUtma falls back to it. */
public class OaidManagerTest extends SdkTest {

    @Test
    public void requestedOaidIsStoredAndGetUtmaReturnsIt() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        OaidManager.getInstance(game).requestOaid();
        // The id is marked ready before it is stored, so the test waits until it is stored.
        await("the stored oaid", () -> OaidManager.isOaidReady() && OaidStore.getInstance(game).getOaid() != null);
        List<String> sdkId = new ArrayList<>();
        // The id is taken straight from the SDK for comparison; the next line reads sdkId at once,
        // so the listener is expected to have run by then.
        new OaidUtil().InitSdk(game, (IIdentifierListener) (support, supplier) -> sdkId.add(supplier.getOAID()));
        assertEquals(sdkId.get(0), FusionCommonSdk.getInstance().getUtma(game));
        assertEquals(sdkId.get(0), DeviceInfo.getInstance(game).getUtma());
    }

    /** An id holder whose getter fails, as when the vendor's id service has gone. */
    static class FailingSupplier {
        public String getOAID() {
            throw new IllegalStateException("id service gone");
        }
    }

    /**
     * Each of the three callers: its listener answers Object's methods, and its callback hears
     * onResult(false, ...) when the SDK lacks its listener form, when OnSupport brings no supplier,
     * and when a getter fails.
     */
    @Test
    public void oaidCallersAnswerObjectMethodsAndReportEachFailure() throws Throwable {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ClassLoader loader = getClass().getClassLoader();
        // Delegates everything to the test's loader except names containing IIdentifierListener,
        // so a caller cannot build its listener form.
        ClassLoader noListeners = new ClassLoader(loader) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.contains("IIdentifierListener")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        List<String> results = new ArrayList<>();
        // Records only support and oaid; vaid and aaid are ignored.
        MiitSdkLoader.OaidCallback callback = (support, oaid, vaid, aaid) -> results.add(support + ":" + oaid);
        for (Class<?> caller : List.of(DirectOaidCaller.class, BoolCtorOaidCaller.class, BoolArgOaidCaller.class)) {
            Constructor<?> make = caller.getConstructor(MiitSdkLoader.OaidCallback.class, ClassLoader.class);
            // One failure per caller, from lacking the listener interface.
            caller.getMethod("requestOaid", Context.class).invoke(make.newInstance(callback, noListeners), game);
            Method create = caller.getDeclaredMethod("createListenerProxy", ClassLoader.class, Context.class);
            create.setAccessible(true);
            // createListenerProxy is private, so setAccessible is needed; this instance uses the
            // real loader so the proxy can be built.
            Object listener = create.invoke(make.newInstance(callback, loader), loader, game);
            // Object's methods on a proxy go through its handler too, so the handler has to answer
            // them itself for these calls to succeed.
            assertTrue(listener.equals(listener) && listener.hashCode() == listener.hashCode());
            assertTrue(listener.toString().length() > 0);
            InvocationHandler handler = Proxy.getInvocationHandler(listener);
            Method onSupport = listener.getClass().getMethod("OnSupport", boolean.class, IdSupplier.class);
            // Calling the handler directly skips the proxy's type checks: first with no supplier,
            // then with one whose getter throws.
            handler.invoke(listener, onSupport, new Object[]{false, null});
            handler.invoke(listener, onSupport, new Object[]{true, new FailingSupplier()});
        }
        // Three callers, three failures each, give nine identical false:null entries.
        assertEquals(Collections.nCopies(9, "false:null"), results);
    }
}
