/*
 * Eager singleton whose getExecutor returns ExecutorHolder's cached pool, so work sent through
 * either class shares the same threads.
 */
package fusion.mj.communal.utils.various;

import java.util.concurrent.ExecutorService;

/**
 * 交由 ExecutorHolder 的线程池执行
 */
public class ThreadPoolManager {

    private static final ThreadPoolManager instance = new ThreadPoolManager();

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return ExecutorHolder.getInstance().getExecutor();
    }
}
