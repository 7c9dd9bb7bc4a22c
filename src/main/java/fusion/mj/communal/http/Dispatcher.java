/*
 * Schedules asynchronous calls. enqueue starts a call on the executor while fewer than maxRequests
 * are running, and otherwise parks it in readyCalls. finished frees the slot and starts parked
 * calls in arrival order. Both methods lock the dispatcher, so the two deques are only touched
 * under that lock.
 */
package fusion.mj.communal.http;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *  @description：异步请求
 */
public class Dispatcher {

    private int maxRequests = 64;
    private int maxRequestsPerHost = 5;

    private ExecutorService executor;
    private Deque<RealCall.AsyncCall> runningCalls = new ArrayDeque<>();
    private Deque<RealCall.AsyncCall> readyCalls = new ArrayDeque<>();
    public synchronized void enqueue(RealCall.AsyncCall call) {
        if (runningCalls.size() < maxRequests) {
            runningCalls.add(call);
            getExecutorService().execute(call);
        } else {
            readyCalls.add(call);
        }
    }

    /**
     * Must run once for every call that enqueue accepted, because the running count drops only
     * here; a call that never reports back keeps its slot, and parked calls may never start.
     * Example: with 64 running and 2 parked, one finishes and 63 remain, so the first parked call
     * starts and the loop stops at 64.
     */
    public synchronized void finished(RealCall.AsyncCall call) {
        runningCalls.remove(call);
        if (readyCalls.isEmpty()){
            return;
        }
        for (Iterator<RealCall.AsyncCall> i = readyCalls.iterator(); i.hasNext() && runningCalls.size() < maxRequests; ) {
            RealCall.AsyncCall nextRequest = i.next();
            i.remove();
            runningCalls.add(nextRequest);
            getExecutorService().execute(nextRequest);
        }
    }

    public void setExecutorService(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Built lazily on first use unless setExecutorService ran before. A core size of 0 with a
     * SynchronousQueue means each task takes an idle thread or gets a new one, and a thread idle
     * for 60 seconds exits. The threads are non-daemon, so live ones keep the JVM running.
     */
    public ExecutorService getExecutorService() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setName("httpclient-thread");
                    thread.setDaemon(false);
                    return thread;
                }
            });
        }
        return executor;
    }


}
