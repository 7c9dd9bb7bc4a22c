/*
 * Runs one Request either synchronously through execute or asynchronously through enqueue, which
 * wraps the callback in an AsyncCall handed to the client's dispatcher. Both paths build the same
 * chain of RetryInterceptor, BridgeInterceptor and CacheInterceptor, in that order, starting at
 * index 0, and take the Response it returns. A synchronized executed flag lets each RealCall run
 * only once; clone gives a fresh call with the same client and request. cancel only sets a flag,
 * which only the async path checks.
 */
package fusion.mj.communal.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link Call}的具体实现
 */
public class RealCall implements Call, Cloneable {
    /**
     * Runnable passed to the dispatcher. It reports through the callback at most once and always
     * calls finished(this), so the dispatcher learns that the call ended.
     */
    final class AsyncCall implements Runnable {
        private Callback callback;

        public AsyncCall(Callback responseCallback) {
            this.callback = responseCallback;
        }

        public Request getRequest() {
            return originalRequest;
        }

        @Override
        public void run() {
            // The flag is set just before a callback runs, so an exception thrown by the callback
            // itself is logged instead of causing a second onFailure.
            boolean signalledCallback = false;
            try {
                Response response = getResponseWithInterceptorChain();
                // Cancellation is checked only after the chain returns, so a canceled call still
                // performs the request, and its response is dropped in favor of onFailure.
                if (isCanceled()) {
                    signalledCallback = true;
                    callback.onFailure(RealCall.this, new IOException("用户取消了 Canceled"));
                } else {
                    signalledCallback = true;
                    callback.onResponse(RealCall.this, response);
                }
            } catch (IOException e) {
                if (signalledCallback) {
                    client.getLogger().error("用户使用过程中 出错了...");
                    e.printStackTrace();
                } else {
                    // Chain errors are wrapped in a new IOException that keeps the original as its
                    // cause.
                    callback.onFailure(RealCall.this, new IOException("HTTP getResponseWithInterceptorChain 错误", e));
                }
            } catch (Exception e) {
                if (!signalledCallback) {
                    // Non-IO exceptions from the chain, such as runtime errors, are also reported
                    // to the callback as an IOException.
                    callback.onFailure(RealCall.this, new IOException(e));
                    return;
                }
                client.getLogger().error(e.getMessage());
                e.printStackTrace();
            } finally {
                // Runs on every path, including failures and callback exceptions.
                client.getDispatcher().finished(this);
            }
        }
    }

    private boolean canceled = false;
    private final HttpClient client;
    /**
     * Checked and set under synchronized (this) in enqueue and execute, so only the first of those
     * calls runs the request; any later one throws IllegalStateException.
     */
    private boolean executed = false;
    private final Request originalRequest;

    public RealCall(HttpClient client, Request request) {
        this.originalRequest = request;
        this.client = client;
    }

    @Override
    public void cancel() {
        this.canceled = true;
    }

    @Override
    protected Call clone() {
        // The new RealCall starts with executed and canceled both false, so it can run even after
        // this one has.
        return new RealCall(this.client, this.originalRequest);//clone 就是new 也能作为一个新的Call
    }


    public HttpClient getClient() {
        return this.client;
    }

    @Override
    public void enqueue(Callback responseCallback) {
        synchronized (this) {
            if (this.executed) {
                throw new IllegalStateException("不能被重复的执行 enqueue" + " Already Executed");
            }
            this.executed = true;
        }
        // Only the flag check needs the lock; the dispatcher hand-off happens outside it.
        this.client.getDispatcher().enqueue(new AsyncCall(responseCallback));
    }

    @Override
    public Response execute() throws IOException {
        synchronized (this) {
            if (this.executed) {
                throw new IllegalStateException("不能被重复的执行 execute" + " Already Executed");
            }
            this.executed = true;
        }
        // Runs the chain on the calling thread and lets IOExceptions propagate. Unlike enqueue, it
        // neither checks canceled nor notifies the dispatcher.
        return getResponseWithInterceptorChain();
    }

    private Response getResponseWithInterceptorChain() throws IOException {
        List<fusion.mj.communal.net.http.interceptor.ChainInterceptor> interceptors = new ArrayList();
        interceptors.add(new fusion.mj.communal.net.http.interceptor.RetryInterceptor());
        interceptors.add(new fusion.mj.communal.net.http.interceptor.BridgeInterceptor());
        interceptors.add(new fusion.mj.communal.net.http.interceptor.CacheInterceptor());
        // Each run builds a new list with new interceptor instances; the Chain receives the list,
        // the start index 0, the request and this call.
        return new fusion.mj.communal.net.http.interceptor.Chain(interceptors, 0, this.originalRequest, this).proceed(this.originalRequest);
    }

    @Override
    public boolean isCanceled() {
        return this.canceled;
    }

    @Override
    public boolean isExecuted() {
        return this.executed;
    }


}
