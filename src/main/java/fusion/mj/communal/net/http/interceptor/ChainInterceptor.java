/*
 * One link of the chain: it receives the Chain for the next position and returns a response,
 * usually by calling proceed on it.
 */
package fusion.mj.communal.net.http.interceptor;

import fusion.mj.communal.http.Response;

import java.io.IOException;

/**
 * 责任链上的一环，处理完后调用 {@link Chain#proceed} 交给下一环
 */
public interface ChainInterceptor {
    Response intercept(Chain chain) throws IOException;
}
