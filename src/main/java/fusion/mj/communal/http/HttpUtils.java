/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the status code, leaving the
 * response body or the failure in a caller-supplied Result. doGet issues a GET with an optional
 * Host override. doPost and doRequest send a form-encoded POST body built by buildQuery. doRequest
 * also takes both its connect and read timeouts from openTimedConnection, and it supports the Host
 * override. All three read a 200 response fully into memory as UTF-8 and turn any other status or
 * exception into result.error. A static initializer sets a JVM property once, when the class
 * loads, so that a custom Host header can be sent.
 */
package fusion.mj.communal.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * httpUrlConnection Utils
 */

class HttpUtils {

    static {
        //允许设置受限请求头（如 Host）
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }


    /**
     * Get方式获取服务器数据
     *
     * @param urlString Url连接地址
     * @param result 输出的结果
     */
    static int doGet(String urlString, boolean useHost, String hostName, Result<String> result, int timeout) {
        // Stays -1 unless getResponseCode returns, so -1 tells the caller that no status was
        // received, for example after a malformed URL, a connect failure or a timeout.
        int resultCode = -1;
        // These are declared outside the try so the finally block can close them whichever step
        // fails.
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            //创建连接
            URL url = new URL(urlString);
            // openConnection does not contact the server yet, so every header and option below
            // must be set before connect().
            urlConnection = (HttpURLConnection) url.openConnection();
            //设置编码
            urlConnection.setRequestProperty("Charset", "UTF-8");

            //传自定义host
            if (useHost && !TextUtils.isEmpty(hostName)) {
                // The Host value replaces the URL's host name in the header; it is skipped when
                // useHost is false or hostName is null or empty.
                urlConnection.setRequestProperty("Host", hostName);
            }

            //使用GET方式
            urlConnection.setRequestMethod("GET");
            //设置请求超时
            urlConnection.setConnectTimeout(timeout);
            //设置是否从httpUrlConnection读入，默认为true
            urlConnection.setDoInput(true);


            //设置是否向httpUrlConnection流写入数据，默认为false
            urlConnection.setDoOutput(false);
            //不使用缓存
            urlConnection.setUseCaches(false);
            //连接
            urlConnection.connect();
            // 获取响应码
            resultCode = urlConnection.getResponseCode();
            // Only 200 counts as success; any other code becomes an exception, so result.error is
            // set, but the method still returns that code rather than -1.
            if (resultCode == 200) {
                //得到输入流
                is = urlConnection.getInputStream();
                //创建字节输出流对象
                baos = new ByteArrayOutputStream();
                //每次读取的长度
                int len = 0;
                //创建字节数组
                byte[] buffer = new byte[2048];
                //循环读取
                while ((len = is.read(buffer)) > 0) {
                    // read returns -1 at the end of the stream, which ends the loop; the whole
                    // body is buffered in memory before decoding.
                    baos.write(buffer, 0, len);
                }
                // The bytes are decoded as UTF-8 regardless of any charset the response declares.
                String content = new String(baos.toByteArray(), "UTF-8");
                // result may be null when the caller only wants the status code; the body is then
                // read and discarded.
                if (result != null) {
                    result.value = content;
                }
            } else {
                //网络异常
                throw new Exception("网络错误:" + resultCode);
            }
        } catch (Exception e) {
            // Catches the non-200 exception thrown above as well as URL and I/O errors; nothing is
            // rethrown, so callers must check result.error.
            e.printStackTrace();
            if (result != null) {
                result.error = e;
            }
        } finally {
            // Each close has its own try, so a failure closing one stream does not skip the other
            // close or the disconnect.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // urlConnection is still null only when building the URL or opening the connection
            // failed.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        //返回请求状态
        return resultCode;
    }

        /**
         * doPost 方式提交数据给服务器
         *
         * @param urlString 提交的连接地址
         * @param params    开发者要传递的请求参数
         * @param result 返回值
         */
        static int doPost (String urlString, Map <String, Object> params, Result <String> result, int timeout){
            // Same return convention as doGet: the HTTP status, or -1 if none was received.
            int resultCode = -1;
            InputStream is = null;
            ByteArrayOutputStream bos = null;
            // The body is written before connect(). getOutputStream connects implicitly, so
            // doOutput and the POST method must be set before it, and the later connect() call is
            // then ignored. A null or empty params map still sends a POST with an empty body,
            // because buildQuery returns an empty string and never null.
            try {
                //创建根据指定的URL地址创建一个HttpUrlConnection对象
                HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(urlString).openConnection();
                //设置编码
                httpUrlConnection.setRequestProperty("Charset", "UTF-8");
                //设置是application/x-www-from -urlencoded，显示请求消息提交的类型
                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                //设置接收的响应类型也为Json
                httpUrlConnection.setRequestProperty("Accept", "application/json");

                //设置请求超时时间
                httpUrlConnection.setConnectTimeout(timeout);
                //设置是否从httpUrlConnection读入，默认为true
                httpUrlConnection.setDoInput(true);

                //Post请求不能缓存
                httpUrlConnection.setUseCaches(false);
                //构建参数
                //1.获取要传递的参数（key,value）
                byte[] data = buildQuery(params).getBytes("UTF-8");
                //2.判断参数是否为null
                if (data != null) {
                    //3.设置数据提交方式
                    //设置是否向httpUrlConnection流写入数据，默认为false
                    httpUrlConnection.setDoOutput(true);
                    //4.设置请求方式为POST
                    httpUrlConnection.setRequestMethod("POST");
                    //5.创建DataOutputStream对象
                    DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());
                    //6.写入请求数据
                    dos.write(data);
                    //7.关闭输出流
                    dos.close();
                }
                //连接
                httpUrlConnection.connect();
                // 获取响应码
                resultCode = httpUrlConnection.getResponseCode();
                // Same success rule as doGet: only 200 fills result.value, and any other code goes
                // to result.error and is returned.
                if (resultCode == 200) {
                    //得到输入流
                    is = httpUrlConnection.getInputStream();
                    //创建字节输出流对象
                    bos = new ByteArrayOutputStream();
                    //定义读取的长度
                    int len = 0;
                    //定义缓冲区
                    byte buffer[] = new byte[2048];
                    //按照缓冲区的大小，循环读取
                    while ((len = is.read(buffer)) > 0) {
                        //根据读取的长度写入到os对象中
                        bos.write(buffer, 0, len);
                    }
                    //网络请求的状态码为200 表示请求成功
                    String content = bos.toString("UTF-8");
                    if (result != null) {
                        // bos.toString with a charset name decodes the same way as the new String
                        // form used in the other two methods.
                        result.value = content;
                    }
                } else {
                    //网络异常
                    throw new Exception("网络异常：" + resultCode);
                }
            } catch (Exception e) {
                // Failures are recorded in result.error instead of being thrown.
                e.printStackTrace();
                if (result != null) {
                    result.error = e;
                }
            } finally {
                // Streams are closed independently so one failing close does not block the other.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Returns the HTTP status, or -1 when the request failed before a status arrived.
            return resultCode;
        }

        /**
         * 请求方式提交数据给服务器
         *
         * @param urlString 提交的连接地址
         * @param params    开发者要传递的请求参数
         * @param result 返回值
         */
        static int doRequest (String urlString, Map <String, Object> params, boolean useHost, String hostName, Result <String> result, int timeout){
            // Works like doPost, but both the connect and read timeouts (in milliseconds) come
            // from openTimedConnection, a Host override is allowed, and no Charset header is sent.
            int resultCode = -1;
            InputStream is = null;
            ByteArrayOutputStream bos = null;
            try {
                //创建根据指定的URL地址创建一个HttpUrlConnection对象
                HttpURLConnection httpUrlConnection = openTimedConnection(new URL(urlString), timeout);

                //传自定义host
                if (useHost && !TextUtils.isEmpty(hostName)) {
                    // Sent only when useHost is true and hostName is non-empty.
                    httpUrlConnection.setRequestProperty("Host", hostName);
                }


                //设置是application/x-www-from -urlencoded，显示请求消息提交的类型
                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Accept only asks for JSON; the body is still returned as a plain string without
                // parsing.
                httpUrlConnection.setRequestProperty("Accept", "application/json");

                //构建参数
                //1.获取要传递的参数（key,value）
                byte[] data = buildQuery(params).getBytes("UTF-8");
                //2.判断参数是否为null
                if (data != null) {
                    //3.设置数据提交方式
                    //设置是否向httpUrlConnection流写入数据，默认为false
                    httpUrlConnection.setDoOutput(true);
                    //4.设置请求方式为POST
                    httpUrlConnection.setRequestMethod("POST");
                    //5.创建DataOutputStream对象
                    DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());
                    //6.写入请求数据
                    dos.write(data);
                    //7.关闭输出流
                    dos.close();
                }

                //连接
                httpUrlConnection.connect();
                // 获取响应码
                resultCode = httpUrlConnection.getResponseCode();
                // Only 200 is success; other codes are stored in result.error and returned.
                if (resultCode == 200) {
                    //得到输入流
                    is = httpUrlConnection.getInputStream();
                    //创建字节输出流对象
                    bos = new ByteArrayOutputStream();
                    //定义读取的长度
                    int len = 0;
                    //定义缓冲区
                    byte buffer[] = new byte[2048];
                    //按照缓冲区的大小，循环读取
                    while ((len = is.read(buffer)) > 0) {
                        //根据读取的长度写入到os对象中
                        bos.write(buffer, 0, len);
                    }
                    //网络请求的状态码为200 表示请求成功
                    String content = new String(bos.toByteArray(), "UTF-8");
                    if (result != null) {
                        result.value = content;
                    }
                } else {
                    //网络异常
                    throw new Exception("网络异常：" + resultCode);
                }
            } catch (Exception e) {
                // URL, connection, timeout and non-200 errors all end up here and are recorded,
                // not thrown.
                e.printStackTrace();
                if (result != null) {
                    result.error = e;
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The HTTP status, or -1 if no status was received.
            return resultCode;
        }


        /**
         * Post请求的参数转换成 URL 编码的表单字符串
         */
        private static String buildQuery (Map <String, Object> params) throws UnsupportedEncodingException {
            // Example: for keys a and b with values "x y" and 1, in that order, the result is
            // "a=x+y&b=1". URLEncoder turns a space into '+', and pair order follows the map's key
            // iteration.
            StringBuffer buffer = new StringBuffer();
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    // A null value becomes the text "null" through String.valueOf before encoding.
                    String value = URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8");
                    // An empty buffer marks the first pair, so no '&' goes before it. This works
                    // because every appended pair contains '=' and is never empty.
                    if (buffer.length() < 1) {
                        buffer.append(URLEncoder.encode(key, "UTF-8")).append("=").append(value);
                    } else {
                        buffer.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=").append(value);
                    }
                }
                return buffer.toString();
            }
            // Null or empty params give an empty string, never null.
            return "";
        }


    /**
     * 打开连接
     *
     * @param url   基本URL
     * @param timeout  超时时间
     * @return 返回HTTP连接对象
     */
    private static HttpURLConnection openTimedConnection(URL url, int timeout) throws IOException {
        HttpURLConnection urlConnection = openConnection(url);
        // Both timeouts are in milliseconds, and by HttpURLConnection's rules 0 means wait without
        // limit.
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        return urlConnection;
    }

    /**
     * 打开连接
     *
     * @param url 基本URL
     * @return 返回HTTP连接对象
     */
    private static HttpURLConnection openConnection(URL url) throws IOException {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Copies the JVM-wide setFollowRedirects setting onto this instance, so connections opened
        // here follow whatever that static setting holds at this moment.
        urlConnection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return urlConnection;
    }



}
