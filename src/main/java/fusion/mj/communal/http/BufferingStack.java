/*
 * Turns a streaming HttpResponse from its delegate into a Response whose body is fully read into
 * memory, and accepts only status 200. Timeouts are rethrown as they are, and a bad URL becomes a
 * RuntimeException. Any other failure after a response arrives becomes an IOException with a fixed
 * message.
 */
package fusion.mj.communal.http;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.List;

final class BufferingStack implements Interceptor {
    private final HttpStack delegate;

    BufferingStack(HttpStack delegate){
        this.delegate = delegate;
    }

    @Override
    public Response intercept(Request request) throws IOException {
        // Timing starts before the delegate call, so networkTimeMs covers both connecting and
        // reading the body.
        long requestSentAt = SystemClock.elapsedRealtime();
        List<Header> headers = Collections.emptyList();
        byte[] entityBytes = null;
        HttpResponse httpResponse = null;
        try{
            httpResponse = delegate.execute(request);
            int statusCode = httpResponse.getCode();
            headers = httpResponse.getHeaders();
            // Fully-buffered response.
            if (statusCode == 200) {
                InputStream body = httpResponse.getBody();
                if (body != null) {
                    entityBytes = readBody(body, httpResponse.getContentLength());
                } else {
                    // A 200 without a body yields an empty array rather than null.
                    entityBytes = new byte[0];
                }
                return new Response(statusCode, entityBytes, false,
                        SystemClock.elapsedRealtime() - requestSentAt, headers);
            }else{
                // Any non-200 status, 304 included, is sent to the catch below and fails there.
                throw new IOException();
            }
        } catch(SocketTimeoutException e) {
            throw e;
        } catch(MalformedURLException e) {
            throw new RuntimeException("Bad URL " + request.getUrl(), e);
        } catch (IOException e) {
            // No response at all means the delegate itself failed, so its exception goes up
            // unchanged.
            if (httpResponse == null) {
                throw e;
            }
            int statusCode = httpResponse.getCode();
            if (entityBytes == null){
                throw new IOException("无法链接服务器");
            } else {
                return new Response(statusCode, entityBytes, false,
                        SystemClock.elapsedRealtime() - requestSentAt, headers);
            }
        }
    }

    private byte[] readBody(InputStream in,int contentLength) throws IOException {
        byte[] bytes;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            bytes = out.toByteArray();
        }finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (out != null) {
                out.close();
            }
        }
        return bytes;
    }



}
