/*
 * Registers a failing callback, then a recording one twice, then null, and invokes every
 * ActivityCallback method on the dispatcher. Matching name sets show each method reached the
 * recorder despite the earlier failure, and the exact count of 12 shows the repeated and null
 * registrations added no extra calls.
 */
package fusion.mj.means.callback;

import static org.junit.Assert.assertEquals;

import fusion.SdkTest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class ActivityCallbackDispatcherTest extends SdkTest {

    @Test
    public void failingCallbackDoesNotStopTheNextAndEachRegistersOnce() throws Exception {
        ActivityCallbackDispatcher dispatcher = new ActivityCallbackDispatcher();
        List<String> calls = new ArrayList<>();
        ActivityCallback recorder = recordingCallback(calls, false);
        dispatcher.addCallback(recordingCallback(calls, true));
        dispatcher.addCallback(recorder);
        dispatcher.addCallback(recorder);
        dispatcher.addCallback(null);

        List<String> all = new ArrayList<>();
        for (Method method : ActivityCallback.class.getMethods()) {
            all.add(method.getName());
            // Every method can be called without knowing its signature: int gets 0, boolean gets
            // false, and any other parameter gets null.
            method.invoke(dispatcher, Arrays.stream(method.getParameterTypes())
                    .map(t -> t == int.class ? 0 : t == boolean.class ? (Object) false : null).toArray());
        }
        assertEquals(new TreeSet<>(all), new TreeSet<>(calls));
        assertEquals(12, calls.size());
    }
}
