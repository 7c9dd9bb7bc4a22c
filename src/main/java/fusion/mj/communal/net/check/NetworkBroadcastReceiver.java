/*
 * Maps each connectivity broadcast to one NetType and passes it to the NetworkMonitor singleton.
 */
package fusion.mj.communal.net.check;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @desc ：低版本（<5.0）网络变化广播接收者
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores a null intent and any action other than NetworkMonitor.CONNECTIVITY_CHANGE.
        if (intent == null || !NetworkMonitor.CONNECTIVITY_CHANGE.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network or an unconnected one all count as NONE; any
        // connected non-WiFi type, such as ethernet, is reported as MOBILE.
        if (info == null || !info.isConnected()) {
            NetworkMonitor.getInstance().dispatchNetType(NetType.NONE);
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            NetworkMonitor.getInstance().dispatchNetType(NetType.WIFI);
        } else {
            NetworkMonitor.getInstance().dispatchNetType(NetType.MOBILE);
        }
    }
}
