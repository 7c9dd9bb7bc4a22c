/*
 * Registers subscriber objects on the default EventBus and records each delivery as
 * mode:payload@thread in a shared list. The tests show that a post reaches only methods whose key
 * matches, and that POSTING runs on the poster's thread, the default mode on the main looper and
 * BACKGROUND on a pool thread. They also show that unregistering, even during a delivery, stops
 * later deliveries, and that registering a @Subscribe method that returns void throws.
 */
package fusion.mj.communal.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import fusion.SdkTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** EventBus delivers posts by key to @Subscribe methods in their thread modes. */
public class EventBusTest extends SdkTest {
    /**
     * Copy-on-write, because background deliveries add to the list from pool threads while the
     * test thread reads it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    public class Subscriber {
        private void record(String mode, Event event) {
            // Reports "main" on the main looper and otherwise the thread name, such as "poster" or
            // a "pool-" name.
            String thread = Looper.myLooper() == Looper.getMainLooper() ? "main" : Thread.currentThread().getName();
            calls.add(mode + ":" + event.payload + "@" + thread);
        }

        @Subscribe(threadMode = ThreadMode.POSTING, key = "pay")
        public boolean posting(Event event) {
            record("posting", event);
            return true;
        }

        /**
         * No threadMode is given, and the results show delivery on the main looper.
         */
        @Subscribe(key = "pay")
        public boolean main(Event event) {
            record("main", event);
            return true;
        }

        @Subscribe(threadMode = ThreadMode.BACKGROUND, key = "pay")
        public Boolean background(Object event) {
            record("background", (Event) event);
            return true;
        }

        @Subscribe(threadMode = ThreadMode.POSTING, key = "login")
        public boolean login(Event event) {
            record("login", event);
            return true;
        }
    }

    /** Hears one login and unregisters itself from within the delivery. */
    public class Once {
        @Subscribe(threadMode = ThreadMode.POSTING, key = "login")
        public boolean login(Event event) {
            calls.add("once:" + event.payload);
            // Unregisters inside its own delivery, so later login posts do not reach it.
            EventBus.getDefault().unregister(this);
            return true;
        }
    }

    public static class NoBoolean {
        @Subscribe
        public void changed(Event event) {
        }
    }

    /** The calls once count have come, sorted since getMethods() has no order. */
    private List<String> delivered(int count) throws InterruptedException {
        // Waits for count records, then takes and clears them. Sorting puts "background" before
        // "main" and "posting", so index 0 is the pool delivery.
        await(count + " calls", () -> calls.size() >= count);
        List<String> delivered = new ArrayList<>(calls);
        calls.clear();
        delivered.sort(null);
        return delivered;
    }

    @Test
    public void registerPostAndUnregister() throws Exception {
        EventBus bus = EventBus.getDefault();
        Subscriber subscriber = new Subscriber();
        bus.register(subscriber);
        bus.post(new Event("6.00", "pay"));
        List<String> delivered = delivered(3);
        // Posted from the test's main thread, so POSTING also reports main.
        assertEquals(List.of("main:6.00@main", "posting:6.00@main"), delivered.subList(1, 3));
        assertTrue(delivered.get(0).startsWith("background:6.00@pool-"));

        bus.unregister(subscriber);
        bus.post(new Event("7.00", "pay"));
        // The 200 ms gives main and background deliveries time to arrive if any were still sent.
        idle(Duration.ofMillis(200));
        assertEquals(List.of(), calls);

        // Handlers that unregister during delivery leave the rest of it running.
        bus.register(new Once());
        bus.register(new Once());
        bus.post(new Event("8", "login"));
        bus.post(new Event("9", "login"));
        // Both instances hear 8 and then leave, so 9 reaches no one. The deliveries are
        // synchronous because POSTING runs on the posting thread.
        assertEquals(List.of("once:8", "once:8"), calls);
    }

    @Test
    public void threadModesFromABackgroundPosterAndKeys() throws Exception {
        EventBus bus = EventBus.getDefault();
        bus.register(new Subscriber());
        Thread poster = new Thread(() -> bus.post(new Event("1", "pay")), "poster");
        poster.start();
        poster.join();
        // POSTING runs on the posting thread at once, MAIN waits for the main looper, BACKGROUND for the pool
        assertTrue(calls.contains("posting:1@poster"));
        assertFalse(calls.stream().anyMatch(call -> call.startsWith("main:")));
        List<String> delivered = delivered(3);
        assertEquals(List.of("main:1@main", "posting:1@poster"), delivered.subList(1, 3));
        assertTrue(delivered.get(0).startsWith("background:1@pool-"));

        bus.post(new Event("2", "login"));
        // A null key and an unmatched key deliver nothing, so the only record is the login POSTING
        // delivery.
        bus.post(new Event("3", null));
        bus.post(new Event("4", "other"));
        assertEquals(List.of("login:2@main"), calls);

        assertThrows(RuntimeException.class, () -> bus.register(new NoBoolean()));
    }
}
