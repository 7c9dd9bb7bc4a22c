/*
 * Mutable holder in which HttpUtils stores a response string or an exception.
 */
package fusion.mj.communal.http;

class Result<T> {
    public Exception error;
    public T value;

    Result(T val) {
        this.value = val;
        this.error = null;
    }



}
