package fusion.mj.communal.http;

public interface Interceptor {
    Response intercept(Request request);
}
