/*
 * Receives the outcome of an enqueued Call: either a response or an IOException.
 */
package fusion.mj.communal.http;

import java.io.IOException;

public interface  Callback {

    void onResponse(Call call, Response response);
    void onFailure(Call call, IOException e);


}
