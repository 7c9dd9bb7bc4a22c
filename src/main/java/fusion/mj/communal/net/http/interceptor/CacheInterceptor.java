/*
 * Forwards the chain's request untouched, so every call reaches the next link and no cached
 * response ever comes from here.
 */
package fusion.mj.communal.net.http.interceptor;

import fusion.mj.communal.http.Response;

import java.io.IOException;

/**
 * 缓存：请求都不使用缓存，直接放行
 */
public class CacheInterceptor implements ChainInterceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.getRequest());
    }
}
