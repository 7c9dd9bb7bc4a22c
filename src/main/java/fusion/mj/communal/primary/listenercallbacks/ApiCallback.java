/*
 * Generic callback that reports either a typed result or a failure code with a message.
 */
package fusion.mj.communal.primary.listenercallbacks;

public interface ApiCallback<T> {

    void onSuccess(T result);

    void onFailed(int code, String msg);
}
