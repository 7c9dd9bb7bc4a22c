/*
 * Pooled holder of one event and its subscription, linked through next inside PendingPostQueue.
 * obtain reuses a pooled instance when one exists and allocates otherwise. recycle clears all
 * three fields so the pool keeps no references, then keeps the instance only while the pool holds
 * fewer than 10000.
 */
package fusion.mj.communal.eventbus;

import java.util.ArrayList;
import java.util.List;

final class PendingPost {
    private final static List<PendingPost> pool = new ArrayList<>();
    Event event;
    Subscription subscription;
    PendingPost next;

    public PendingPost(Event event, Subscription subscription) {
        this.event = event;
        this.subscription = subscription;
    }

    static PendingPost obtain(Subscription subscription, Event event) {
        synchronized (pool) {
            int size = pool.size();
            if (size > 0) {
                // Taking from the end of the list means no elements need to shift.
                PendingPost pendingPost = pool.remove(size - 1);
                pendingPost.event = event;
                pendingPost.subscription = subscription;
                pendingPost.next = null;
                return pendingPost;
            }
        }
        return new PendingPost(event, subscription);
    }


    static void recycle(PendingPost pendingPost) {
        pendingPost.event = null;
        pendingPost.subscription = null;
        pendingPost.next = null;
        synchronized (pool) {
            if (pool.size() < 10000) {
                pool.add(pendingPost);
            }
        }
    }
}
