/*
 * Queues deliveries for BACKGROUND subscribers and drains them in order on a task from the bus
 * executor, handing each item to dispatchPending. The running flag is checked and set under this
 * object's lock, so enqueue starts a new drain task only when none is running.
 */
package fusion.mj.communal.eventbus;

final class BackgroundPoster implements Runnable, Poster {

    private final PendingPostQueue queue;
    private final EventBus eventBus;

    private volatile boolean running;

    public BackgroundPoster(EventBus eventBus) {
        this.queue = new PendingPostQueue();
        this.eventBus = eventBus;
    }

    @Override
    public void enqueue(Subscription subscription, Event event) {
        PendingPost pendingPost = PendingPost.obtain(subscription, event);
        synchronized (this) {
            queue.enqueue(pendingPost);
            // Starting a task only when none is running means a burst of posts is served by one
            // worker, in queue order.
            if (!running) {
                running = true;
                eventBus.getExecutor().execute(this);
            }
        }
    }

    @Override
    public void run() {
        boolean drained = false;
        try {
            try {
                for (; ; ) {
                    // After an idle wait of up to one second, a second poll under the lock catches
                    // an item enqueued while running was still true, just before the loop would
                    // stop.
                    PendingPost pendingPost = queue.pollWithTimeout(1000);
                    if (pendingPost == null) {
                        synchronized (this) {
                            pendingPost = queue.poll();
                            if (pendingPost == null) {
                                running = false;
                                drained = true;
                                return;
                            }
                        }
                    }
                    eventBus.dispatchPending(pendingPost);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } finally {
            // Cleared on interruption as well, so the next enqueue starts a fresh run. A drained
            // loop cleared it under the lock already, and a newer run may have set it since.
            if (!drained) {
                running = false;
            }
        }
    }
}
