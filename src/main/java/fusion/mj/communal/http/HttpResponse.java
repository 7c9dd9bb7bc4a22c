/*
 * Immutable holder for an HTTP status, its headers and an optional body stream with its byte
 * length. The two-argument constructor marks a missing body with a null stream and a length of -1.
 * getHeaders returns a read-only view, so callers cannot change the stored list through it.
 */
package fusion.mj.communal.http;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * @description：代表web端响应的数据
 */
public final class HttpResponse {

    private final int code;
    private final List<Header> headers;
    /** Response body if this response contains data. */
    private final InputStream body;

    /** The number of bytes of the response body. */
    private final int contentLength;

    public final InputStream getBody() {
        return body;
    }

    public final int getContentLength() {
        return contentLength;
    }


    public final List<Header> getHeaders() {
        return Collections.unmodifiableList(this.headers);
    }


    public final int getCode() {
        return this.code;
    }


    public HttpResponse(int code, List<Header> headers) {
        this(code, headers, -1, null);
    }

    /**
     * @param code          The HTTP status code.
     * @param headers       List of response header pairs or empty.
     */
    public HttpResponse(int code, List<Header> headers, int contentLength, InputStream body) {
        this.code = code;
        // The list is stored as given, not copied, so later changes through the caller's reference
        // show in getHeaders.
        this.headers = headers;
        this.contentLength = contentLength;
        this.body = body;
    }
}
