/*
 * Checks that network changes reach methods marked @NetSubscribe, filtered by each method's
 * netType. The changes come from several sources: the ConnectivityManager callback that
 * NetworkMonitor.init registers, a NetworkChangeCallback built in the test, the connectivity
 * broadcast receiver, or dispatchNetType called directly. Each subscriber method appends
 * "method:type" to the shared calls list, and heard() returns the sorted entries one change
 * produced. NetworkMonitor is a singleton reached through getInstance(), so every source and test
 * feeds the same instance.
 */
package fusion.mj.communal.net.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import fusion.SdkTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Connectivity changes reach @NetSubscribe methods by their NetType. */
public class NetworkMonitorTest extends SdkTest {
    /**
     * The entries are in sorted order because heard() sorts its result; a WIFI change reaches only
     * the auto and wifi methods.
     */
    private static final List<String> WIFI = List.of("auto:WIFI", "wifi:WIFI");
    private static final List<String> MOBILE = List.of("auto:MOBILE", "mobile:MOBILE");
    /**
     * A NONE change reaches all four methods, so this list names every one of them.
     */
    private static final List<String> NONE = List.of("auto:NONE", "mobile:NONE", "none:NONE", "wifi:NONE");
    /**
     * Subscriber and Leaver are inner classes so their methods can append to this instance's list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * One method per filter; each records its own name with the NetType it was handed.
     */
    public class Subscriber {
        @NetSubscribe(netType = NetType.WIFI)
        public void wifi(NetType type) {
            calls.add("wifi:" + type);
        }

        @NetSubscribe(netType = NetType.MOBILE)
        public void mobile(NetType type) {
            calls.add("mobile:" + type);
        }

        /**
         * With no netType given, the expectations show this method hears NONE and nothing else.
         */
        @NetSubscribe
        public void none(NetType type) {
            calls.add("none:" + type);
        }

        @NetSubscribe(netType = NetType.AUTO)
        public void auto(NetType type) {
            calls.add("auto:" + type);
        }
    }

    /**
     * Unregisters itself from inside the dispatch that is calling it, so the monitor's subscriber
     * list changes while it is being delivered to.
     */
    public class Leaver {
        @NetSubscribe
        public void none(NetType type) {
            calls.add("left:" + type);
            NetworkMonitor.getInstance().unregister(this);
        }
    }

    /**
     * Its method takes a second parameter, and register rejects such a subscriber with a
     * RuntimeException.
     */
    public static class Malformed {
        @NetSubscribe
        public void changed(NetType type, boolean more) {
        }
    }

    /**
     * Adds NET_CAPABILITY_VALIDATED alongside the transport, because capabilities without it
     * produce no dispatch.
     */
    private static NetworkCapabilities validated(int transport) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        return caps;
    }

    /** What the subscriber hears from one change, sorted since getMethods() has no order. */
    private List<String> heard(Runnable change) {
        // Clearing first drops anything earlier steps recorded, such as calls caused by
        // onAvailable, which runs outside heard().
        calls.clear();
        change.run();
        // A copy is sorted so that the order of the shared list is left as it was.
        List<String> heard = new ArrayList<>(calls);
        heard.sort(null);
        return heard;
    }

    @Test
    public void connectivityChangesReachSubscribersOnceTheMonitorIsSetUp() {
        // as the channel's initModule sets it up
        NetworkMonitor.getInstance().init(RuntimeEnvironment.getApplication());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // init registered its NetworkCallback with the shadow manager; the test takes that first
        // callback and drives it as the system would.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Subscriber subscriber = new Subscriber();
        NetworkMonitor.getInstance().register(subscriber);

        Network wifi = ShadowNetwork.newInstance(7);
        Network mobile = ShadowNetwork.newInstance(9);
        // Both networks are made known, so losing one of them still leaves another.
        callback.onAvailable(wifi);
        callback.onAvailable(mobile);
        assertEquals(WIFI, heard(() -> callback.onCapabilitiesChanged(wifi, validated(NetworkCapabilities.TRANSPORT_WIFI))));
        // mobile data dropping while wifi stays is no loss of the network
        assertEquals(List.of(), heard(() -> callback.onLost(mobile)));
        // wifi was the last known network, so losing it sends NONE to all four methods.
        assertEquals(NONE, heard(() -> callback.onLost(wifi)));
        NetworkMonitor.getInstance().unregister(subscriber);
        // The change is still dispatched, but with the subscriber gone nothing records it.
        assertEquals(List.of(), heard(() -> callback.onCapabilitiesChanged(ShadowNetwork.newInstance(8),
                validated(NetworkCapabilities.TRANSPORT_CELLULAR))));

        // subscribers that unregister on hearing NONE leave the rest of the dispatch running
        NetworkMonitor.getInstance().register(new Leaver());
        NetworkMonitor.getInstance().register(new Leaver());
        // Two entries in total: each Leaver unregisters on its first NONE, so neither hears the
        // second onUnavailable.
        assertEquals(List.of("left:NONE", "left:NONE"), heard(() -> {
            callback.onUnavailable();
            callback.onUnavailable();
        }));
    }

    /**
     * First the filter on its own through dispatchNetType, then the two sources that turn platform
     * events into NetTypes.
     */
    @Test
    public void netTypeFilterAndTheChangeSources() {
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        monitor.register(new Subscriber());
        // WIFI and MOBILE methods also hear NONE, NONE methods only NONE, AUTO methods everything
        assertEquals(WIFI, heard(() -> monitor.dispatchNetType(NetType.WIFI)));
        assertEquals(MOBILE, heard(() -> monitor.dispatchNetType(NetType.MOBILE)));
        assertEquals(NONE, heard(() -> monitor.dispatchNetType(NetType.NONE)));

        // the callback passes on validated networks only, a wifi network once
        NetworkChangeCallback callback = new NetworkChangeCallback();
        Network wifi = ShadowNetwork.newInstance(3);
        // The same network reported twice with the same capabilities yields one WIFI dispatch, not
        // two.
        assertEquals(WIFI, heard(() -> {
            callback.onCapabilitiesChanged(wifi, validated(NetworkCapabilities.TRANSPORT_WIFI));
            callback.onCapabilitiesChanged(wifi, validated(NetworkCapabilities.TRANSPORT_WIFI));
        }));
        assertEquals(List.of(), heard(() -> callback.onCapabilitiesChanged(ShadowNetwork.newInstance(4),
                ShadowNetworkCapabilities.newInstance())));
        // Network 4, now validated over cellular, maps to MOBILE.
        assertEquals(MOBILE, heard(() -> callback.onCapabilitiesChanged(ShadowNetwork.newInstance(4),
                validated(NetworkCapabilities.TRANSPORT_CELLULAR))));
        assertEquals(NONE, heard(callback::onUnavailable));

        // before API 21 the connectivity broadcast reads the active network
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkBroadcastReceiver receiver = new NetworkBroadcastReceiver();
        // The receiver maps a connected TYPE_WIFI active network to WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(WIFI, heard(() -> receiver.onReceive(app, new Intent(NetworkMonitor.CONNECTIVITY_CHANGE))));
        // With no active network at all, the receiver sends NONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NONE, heard(() -> receiver.onReceive(app, new Intent(NetworkMonitor.CONNECTIVITY_CHANGE))));

        assertThrows(RuntimeException.class, () -> monitor.register(new Malformed()));
    }
}
