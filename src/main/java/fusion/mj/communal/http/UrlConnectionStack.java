/*
 * Sends one Request through HttpURLConnection and returns the status, the headers and, for a 200
 * only, an open body stream. It picks the method from the request and writes a body only for POST,
 * PUT and PATCH. Reading and closing the stream is left to the caller.
 */
package fusion.mj.communal.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 基于 HttpURLConnection 的 {@link HttpStack}，响应体由 {@link BufferingStack} 读取
 */
final class UrlConnectionStack extends HttpStack {

    /** 按 {@link Request.RequestMethod} 的数值排列 */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    @Override
    public HttpResponse execute(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(request.getConnectTimeout());
        connection.setReadTimeout(request.getReadTimeout());
        // Caching is off so every call reaches the server.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        int method = request.getMethod();
        byte[] body = request.getBody();
        // An unset method is inferred: a body makes it POST, otherwise GET.
        if (method == Request.RequestMethod.none) {
            method = body != null ? Request.RequestMethod.post : Request.RequestMethod.get;
        }
        // METHODS is indexed by the method number, so a number outside the array's range would
        // throw here.
        connection.setRequestMethod(METHODS[method]);
        // A body on GET, DELETE or any other method is never written.
        if (body != null && (method == Request.RequestMethod.post || method == Request.RequestMethod.put
                || method == Request.RequestMethod.patch)) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.getContentType());
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(body);
            out.close();
        }

        int code = connection.getResponseCode();
        List<Header> responseHeaders = new ArrayList<>();
        // Each value of a multi-valued header becomes its own Header, e.g. two Set-Cookie lines
        // give two entries.
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            //状态行的 key 为 null
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    responseHeaders.add(new Header(field.getKey(), value));
                }
            }
        }
        // Non-200 responses come back without a body and with the connection already closed.
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            return new HttpResponse(code, responseHeaders);
        }
        InputStream in = connection.getInputStream();
        //请求头带了 Accept-Encoding: gzip，HttpURLConnection 不会自动解压
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            // Length is -1 because the header's length counts compressed bytes, not what the GZIP
            // stream yields.
            return new HttpResponse(code, responseHeaders, -1, new GZIPInputStream(in));
        }
        return new HttpResponse(code, responseHeaders, connection.getContentLength(), in);
    }
}
