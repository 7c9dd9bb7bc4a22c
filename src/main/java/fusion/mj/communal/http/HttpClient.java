/*
 * Call factory holding the settings shared by every call it creates: the dispatcher for queued
 * calls, the retry count, a logger, a verbose flag, and a fixed stack of a BufferingStack wrapping
 * a UrlConnectionStack. Builder defaults to a fresh Dispatcher, 3 retries and an SdkLogger.
 * newCall passes this client to each RealCall.
 */
package fusion.mj.communal.http;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpClient implements Call.Factory{

    Dispatcher dispatcher;
    int maxRetries;
    private Interceptor stack;
    boolean verbose = false;
    private Logger logger;

    /**
     * Copies references from the builder, so the Dispatcher given to the builder is the very
     * object this client schedules on, and any other client built from the same builder shares it.
     */
    public HttpClient(Builder builder) {
        this.stack = new BufferingStack
                (new UrlConnectionStack());
        this.dispatcher = builder.dispatcher;
        this.maxRetries = builder.maxRetries;
        this.logger = builder.logger;
    }



    public void initSsl(Context context) throws NoSuchAlgorithmException, KeyManagementException {
        //按系统默认信任的证书校验https
        SSLContext sslContext = SSLContext.getInstance("TLS");
        X509TrustManager manager = new SystemTrustManager();
        sslContext.init(null, new TrustManager[]{manager}, null);
    }

    public Logger getLogger() {
        return logger;
    }

    public Interceptor getStack() {
        return stack;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public boolean isVerbose() {
        return verbose;
    }

    @Override
    public Call newCall(Request request) {
        return new RealCall(this, request);
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Builder does not set verbose; it starts false and changes only here.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public static final class Builder {
        Dispatcher dispatcher;
        int maxRetries;
        private Logger logger;

        /**
         * Each Builder gets its own Dispatcher unless setDispatcher replaces it before build.
         */
        public Builder() {
            dispatcher  = new Dispatcher();
            maxRetries = 3;
            logger = new SdkLogger();
        }
        public Builder setDispatcher(Dispatcher dispatcher) {
            this.dispatcher = dispatcher;
            return this;
        }

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
