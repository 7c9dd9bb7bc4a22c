/*
 * Runs a request through an ordered list of interceptors. Each Chain holds one position, and
 * proceed hands the current interceptor a new Chain for the next position. Past the last
 * interceptor, the request goes to the client's stack. The list, request and call are shared by
 * every link of one run.
 */
package fusion.mj.communal.net.http.interceptor;

import fusion.mj.communal.http.RealCall;
import fusion.mj.communal.http.Request;
import fusion.mj.communal.http.Response;

import java.io.IOException;
import java.util.List;

/**
 * 拦截器责任链，走完所有拦截器后由 HttpClient 的 stack 发出请求
 */
public class Chain {
    private final List<ChainInterceptor> interceptors;
    private final int index;
    private final Request request;
    private final RealCall call;

    public Chain(List<ChainInterceptor> interceptors, int index, Request request, RealCall call) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
        this.call = call;
    }

    public Request getRequest() {
        return request;
    }

    public RealCall getCall() {
        return call;
    }

    /**
     * A Chain's index never changes, so an interceptor that calls proceed twice, as
     * RetryInterceptor does, runs the same later links again. With an empty list, the stack is
     * called straight away.
     */
    public Response proceed(Request request) throws IOException {
        if (index >= interceptors.size()) {
            return call.getClient().getStack().intercept(request);
        }
        Chain next = new Chain(interceptors, index + 1, request, call);
        return interceptors.get(index).intercept(next);
    }
}
