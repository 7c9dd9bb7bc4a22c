/*
 * Wraps a success callback and an error callback so each result is handed to the given Executor.
 * The wrapped callback then runs on whatever thread that executor uses, not on the thread that
 * produced the result.
 */
package fusion.mj.communal.http;

import java.util.concurrent.Executor;

/**
 * @description: 通过指定的 Executor 分发结果回调
 */
class ExecutorCallback implements SuccessCallback<String>, ErrorCallback {

     private final ErrorCallback errorCallback;
     private final SuccessCallback<String> successCallback;
     private final Executor executor;

    public ExecutorCallback(SuccessCallback<String> successCallback, ErrorCallback errorCallback, Executor executor) {
        this.errorCallback = errorCallback;
        this.successCallback = successCallback;
        this.executor = executor;
    }

    @Override
    public void onError(final Exception error) {
        // The error is captured in the Runnable and errorCallback runs later, so with an
        // asynchronous executor this method returns first.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                errorCallback.onError(error);
            }
        });
    }

    @Override
    public void onSuccess(final String s) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                successCallback.onSuccess(s);
            }
        });

    }
}
