/*
 * Receives a successful request's result, whose type is set by T.
 */
package fusion.mj.communal.http;

/**
 * 请求成功回调
 */
public interface SuccessCallback<T> {
    void onSuccess(T t);
}
