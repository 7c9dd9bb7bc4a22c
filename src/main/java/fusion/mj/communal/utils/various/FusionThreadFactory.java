/*
 * Makes threads named fusion_pool-<pool>-thread-<n>, always non-daemon and at normal priority; for
 * example, the second thread of the first factory is named fusion_pool-1-thread-2.
 */
package fusion.mj.communal.utils.various;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FusionThreadFactory
        implements ThreadFactory {

    /**
     * Shared by all factories, so each new factory takes the next pool number, starting at 1.
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);

    private final ThreadGroup group;

    /**
     * Per-factory counter, so thread numbers restart at 1 in each pool.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final String namePrefix;

    FusionThreadFactory() {
        SecurityManager s = System.getSecurityManager();
        // Uses the security manager's thread group if one is installed, otherwise the creating
        // thread's group.
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "fusion_pool-" + poolNumber.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        // A stack size of 0 means no particular size is requested.
        Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
        // New threads take their daemon status and priority from the creating thread, so both are
        // reset here.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
