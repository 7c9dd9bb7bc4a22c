/*
 * Defers a delivery to the main looper: each enqueue posts a Runnable that wraps the pair in a
 * pooled PendingPost and passes it to dispatchPending, which recycles it.
 */
package fusion.mj.communal.eventbus;

import android.os.Handler;
import android.os.Looper;

final class MainThreadPoster implements Poster {
    EventBus eventBus;
    Handler handler;

    public MainThreadPoster(EventBus eventBus) {
        this.eventBus = eventBus;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void enqueue(Subscription subscription, Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                eventBus.dispatchPending(PendingPost.obtain(subscription, event));
            }
        });
    }
}
