/*
 * Contract for a step that turns a Request into a Response.
 */
package fusion.mj.communal.http;

import java.io.IOException;

public interface Interceptor {
    Response intercept(Request request) throws IOException;
}
