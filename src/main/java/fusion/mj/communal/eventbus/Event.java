/*
 * Pairs a payload with a string key; the bus delivers it only to subscriber methods whose key
 * equals this key.
 */
package fusion.mj.communal.eventbus;

public final class Event {

    public final Object payload;
    public final String key;
    public Event next;

    public Event(Object payload, String key) {
        this(payload, null, key);
    }

    public Event(Object payload, Event next, String key) {
        this.payload = payload;
        this.next = next;
        this.key = key;
    }
}
