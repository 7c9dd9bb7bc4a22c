/*
 * Carries a finished request's fields, all set once in the constructor.
 */
package fusion.mj.communal.http;

import java.util.List;

/**
 * @description：已读完的响应结果
 */
public final class Response {
    /** HTTP 状态码 */
    public final int code;
    /** 响应体 */
    public final byte[] body;
    /** 是否 304 未修改 */
    public final boolean notModified;
    /** 请求耗时（毫秒） */
    public final long networkTimeMs;
    /**
     * Holds one entry per header value, so a repeated header name appears several times.
     */
    public final List<Header> headers;

    public Response(int code, byte[] body, boolean notModified, long networkTimeMs, List<Header> headers) {
        this.code = code;
        this.body = body;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
        this.headers = headers;
    }
}
