/*
 * Eager singleton that owns one cached thread pool, which ThreadPoolManager also hands out, plus
 * an Executor that moves callbacks onto the main thread.
 */
package fusion.mj.communal.utils.various;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * SDK 共用的线程池（线程由 FusionThreadFactory 创建），以及投递到主线程的回调 Executor
 */
public class ExecutorHolder {

    private static final ExecutorHolder instance = new ExecutorHolder();

    /**
     * A cached pool creates threads on demand with no upper bound and reuses idle ones.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool(new FusionThreadFactory());

    private final Executor callbackExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Always posts, even when called from the main thread, so the command runs later and
            // never inside execute.
            handler.post(command);
        }
    };

    private ExecutorHolder() {
    }

    public static ExecutorHolder getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executorService;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public Executor getCallbackExecutor() {
        return callbackExecutor;
    }

    public Future<?> submit(Runnable task) {
        // Exceptions thrown by the task are captured in the returned Future and are not reported
        // on the worker thread.
        return executorService.submit(task);
    }
}
