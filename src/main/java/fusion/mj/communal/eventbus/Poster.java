/*
 * Lets the bus hand a subscription and an event to a delivery strategy that picks the thread.
 */
package fusion.mj.communal.eventbus;

public interface Poster {
    void enqueue(Subscription subscription, Event event);
}
