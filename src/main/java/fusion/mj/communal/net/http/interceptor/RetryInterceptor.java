/*
 * Repeats the rest of the chain while it throws IOException, up to the client's maximum retry
 * count, and checks for cancellation before every try.
 */
package fusion.mj.communal.net.http.interceptor;

import fusion.mj.communal.http.RealCall;
import fusion.mj.communal.http.Response;

import java.io.IOException;

/**
 * 请求失败（IOException）时重试，最多 HttpClient.getMaxRetries() 次
 */
public class RetryInterceptor implements ChainInterceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        RealCall call = chain.getCall();
        int maxRetries = call.getClient().getMaxRetries();
        for (int retries = 0; ; retries++) {
            if (call.isCanceled()) {
                throw new IOException("Canceled");
            }
            try {
                return chain.proceed(chain.getRequest());
            } catch (IOException e) {
                // With maxRetries 2, tries run at retries 0, 1 and 2, three in all, before the
                // last exception is rethrown; 0 gives a single try. Other exception types are not
                // caught.
                if (retries >= maxRetries) {
                    throw e;
                }
            }
        }
    }
}
