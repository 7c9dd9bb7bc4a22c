/*
 * Passes the chain's request on unchanged and returns whatever response the rest of the chain
 * produces, adding nothing itself.
 */
package fusion.mj.communal.net.http.interceptor;

import fusion.mj.communal.http.Response;

import java.io.IOException;

/**
 * 请求头桥接：Request 构造时已合入默认请求头（Accept-Encoding: gzip、Content-Type），这里直接放行
 */
public class BridgeInterceptor implements ChainInterceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.getRequest());
    }
}
