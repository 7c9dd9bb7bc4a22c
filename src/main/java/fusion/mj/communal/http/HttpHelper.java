/*
 * Process-wide helper that sends requests through one lazily built HttpClient and returns bodies
 * as strings. The first request or requestSync creates the client, using a Dispatcher on
 * ExecutorHolder's executor service and 3 retries. Asynchronous requests wrap the caller's
 * callbacks in an ExecutorCallback on ExecutorHolder's callback executor. requestSync blocks
 * instead and returns the body. buildUrl only builds the string that gets logged; the parameters
 * travel to Request separately.
 */
package fusion.mj.communal.http;

import android.util.Log;

import fusion.mj.communal.utils.various.ExecutorHolder;
import fusion.mj.communal.utils.various.FLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

public class HttpHelper {

    static {
        // Set in the static initializer, so the JDK property is in place from class load, before
        // this class issues any request.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    private HttpClient client;

    private static HttpHelper instance;

    private HttpHelper(){
    }

    /**
     * Returns the single shared instance, creating it on the first call while holding the class
     * lock.
     */
    public static  HttpHelper getInstance(){
        synchronized (HttpHelper.class){
            if (instance == null){
                synchronized (HttpHelper.class){
                    if (instance == null){
                    instance = new HttpHelper();
                    }
                }
            }
            return instance;
        }
    }



    public void post(String url,SuccessCallback<String> callback,ErrorCallback errorCallback){
        request(HttpMethod.POST,url,callback,errorCallback);
    }

    /**
     * params may be null, as the overloads without a map pass it; buildUrl then logs the bare URL.
     */
    public void request(final HttpMethod method, final String url, final Map<String, Object> params, final SuccessCallback<String> callback, final ErrorCallback errCallback){
        if (client == null){
            // Created on the first request and reused afterwards, so the dispatcher and retry
            // count are fixed from then on.
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setExecutorService(ExecutorHolder.getInstance().getExecutorService());
            client = new HttpClient.Builder()
                    .setDispatcher(dispatcher)
                    .setMaxRetries(3)
                    .build();
        }

        final ExecutorCallback mainThreadCallback = new ExecutorCallback(callback,errCallback,ExecutorHolder.getInstance().getCallbackExecutor());


       final Request request = new Request(
               url,
               method.getCode(),
               null,
               params
       );

        FLogger.d("请求链接：\n" + buildUrl(url,params) );

        //发起请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response result) {
                // Only status 200 counts as success. The body bytes are decoded as UTF-8 and
                // passed to the success callback even when the markup check below logs them. Any
                // other status reports a generic error.
                if (result.code == 200){
                    String resultStr = new String(result.body, Charset.forName("UTF-8"));
                    //解析返回数据加入了富文本，需要检测返回出现的异常
                    if (resultStr.contains("<") && resultStr.contains("/>")) {
                        Log.e("f_sdk", "onResponse: 解析出现富文本内容");
                        Log.e("f_sdk", "请求链接" + buildUrl(url, params));
                        Log.e("f_sdk", "返回内容：" + resultStr);
                    }
                    mainThreadCallback.onSuccess(resultStr);
                }else{
                    mainThreadCallback.onError(new Exception("无法加载数据"));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures reach errCallback with the original IOException, through the
                // same executor as successes.
                mainThreadCallback.onError(e);
            }
        });
    }

    /**
     * Blocks the calling thread until the call completes. Returns the UTF-8 body for status 200,
     * and an empty string for any other status or an IOException, which is also what an empty 200
     * body yields.
     */
    public String requestSync(final HttpMethod method,final String url,final Map<String, Object> params) {
        if (client == null){
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setExecutorService(ExecutorHolder.getInstance().getExecutorService());
            client = new HttpClient.Builder()
                    .setDispatcher(dispatcher)
                    .setMaxRetries(3)
                    .build();
        }

        String resultStr = "";

        Request request = new Request(
                url,
                method.getCode(),
                null,
                params
        );

        Call call = client.newCall(request);

        try{
            Response response = call.execute();
            if (response.code == 200){
                resultStr = new String(response.body, Charset.forName("UTF-8"));
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return resultStr;
    }

    public void get(String url,SuccessCallback<String> callback, ErrorCallback errorCallback){
        request(HttpMethod.GET,url,callback,errorCallback);
    }


    /**
     * Shortcut without parameters; get and post route through here with their method.
     */
    public void request(HttpMethod method, String url, SuccessCallback<String> callback, ErrorCallback errCallback){

        request(method,url,null,callback,errCallback);
    }

    /**
     * 请求方法及其对应的数值编码
     */
    public enum HttpMethod {

        @SuppressWarnings("deprecation")
        DEPRECATED_GET_OR_POST(-1),
        GET(0),
        POST(1),
        PUT(2),
        DELETE(3),
        HEAD(4),
        OPTIONS(5),
        TRACE(6),
        PATCH(7);

        /**
         * It is this numeric code, not the enum, that request and requestSync hand to Request.
         */
        private int code;

        HttpMethod(int code){
            this.code = code;
        }

        public int getCode(){
            return this.code;
        }
    }

    /**
     * Appends '?', or '&' when the URL already has a query. Then each key=value follows with the
     * value URL-encoded as UTF-8 and a trailing '&'; keys are not encoded and a null value becomes
     * "null". Example: "a?x=1" with {k: "b c"} gives "a?x=1&k=b+c".
     */
    public String buildUrl(String url,Map<String, Object> param) {
        StringBuilder stringBuilder = new StringBuilder(url);
        if (param != null){
            Set<String> keySet = param.keySet();
            if (url.contains("?")){
                stringBuilder.append("&");
            }else{
                stringBuilder.append("?");
            }

            for(String key:keySet){
                try {
                    stringBuilder
                            .append(key).append("=")
                            .append(URLEncoder.encode(String.valueOf(param.get(key)), StandardCharsets.UTF_8.name()))
                            .append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Drops the last pair's trailing '&'. With an empty map it drops the '?' or '&' just
            // added, so the URL comes back unchanged.
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
        }

        return stringBuilder.toString();
    }







}
