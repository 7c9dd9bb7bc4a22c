package fusion.mj.communal.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 *@description: 默认信任所有网站
 */
final class TrustAllManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
