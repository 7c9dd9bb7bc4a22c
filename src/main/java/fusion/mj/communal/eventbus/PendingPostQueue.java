/*
 * Synchronized singly linked FIFO with head and tail pointers: enqueue appends and wakes any
 * waiters, and poll removes from the head. pollWithTimeout waits up to the given milliseconds only
 * when the queue is empty, and returns null if it is still empty.
 */
package fusion.mj.communal.eventbus;

final class PendingPostQueue {
    private PendingPost head;
    private PendingPost tail;

    synchronized void enqueue(PendingPost post) {
        if (post == null) {
            throw new NullPointerException("NULL cannot be enqueue");
        }
        if (tail != null) {
            tail.next = post;
            tail = post;
        } else if (head == null) {
            head = tail = post;
        } else {
            throw new IllegalStateException("head pessent,but no tail");
        }
        notifyAll();
    }

    synchronized PendingPost poll() {
        PendingPost retVal = head;
        if (head != null) {
            head = head.next;
            // Clearing tail when the last item leaves keeps the empty state as both pointers null,
            // which enqueue relies on.
            if (head == null) {
                tail = null;
            }
        }
        return retVal;
    }

    synchronized PendingPost pollWithTimeout(int maxMillisToWait) throws InterruptedException {
        if (head == null) {
            wait(maxMillisToWait);
        }
        return poll();
    }
}
