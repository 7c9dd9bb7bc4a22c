/*
 * Wraps ConnectivityManager's active-network query, which the two status checks, fetchContent and
 * DeviceInfo.getNet all use. It also performs a blocking HTTP GET that turns every failure into an
 * empty string.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络状态与简单的 GET 读取
 */
public class NetworkUtil {

    static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or there is no active network. Callers treat null as
        // offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 有可用的网络（可能还在连接中）
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isAvailable();
    }

    /**
     * 网络已连接
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 阻塞地 GET url，返回响应内容；无网络、非 200 或出错时返回 ""
     */
    public static String fetchContent(Context context, String url) {
        // Checks isAvailable, not isConnected, so a network that is still connecting lets the
        // request go ahead, and any failure then ends in the catch.
        if (!isNetworkAvailable(context)) {
            return "";
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 5000 ms, so a stalled connect plus a stalled read can block the
            // caller for about ten seconds. On the main thread Android refuses network access, and
            // the caught exception makes this return "".
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
