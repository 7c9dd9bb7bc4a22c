/*
 * Receives the exception that ended a request in place of a result.
 */
package fusion.mj.communal.http;

/**
 * 请求失败回调
 */
public interface ErrorCallback {
    void onError(Exception error);
}
