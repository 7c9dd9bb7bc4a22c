/*
 * Contract for one request, run blocking through execute or in the background through enqueue;
 * Factory creates calls.
 */
package fusion.mj.communal.http;

import java.io.IOException;

public interface Call {
    Response execute() throws IOException;
    void enqueue(Callback callback);
    boolean isExecuted();
    boolean isCanceled();
    void cancel();
    interface Factory {
        Call newCall(Request request);
    }

}
