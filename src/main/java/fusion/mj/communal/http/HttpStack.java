/*
 * Base for transports that turn a Request into an HttpResponse or throw IOException.
 */
package fusion.mj.communal.http;

import java.io.IOException;

abstract  class HttpStack {
    /** Raise an IOException if something fails. */
    public abstract HttpResponse execute(Request request) throws IOException;

}
