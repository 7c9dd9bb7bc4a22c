/*
 * Turns ConnectivityManager callbacks into NetType dispatches on the NetworkMonitor singleton. A
 * validated Wi-Fi network is announced once per distinct network. Any other validated transport is
 * announced as MOBILE on each capability change. NONE is sent only when every network seen by
 * onAvailable has been lost, or when the system reports no network.
 */
package fusion.mj.communal.net.check;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.HashSet;
import java.util.Set;

/**
 * @desc ：高版本（>=5.0）网络变化监听
 */
public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Hash of the last Wi-Fi network announced; later capability changes of that same network do
     * not dispatch WIFI again.
     */
    int lastNetworkHash;
    //仍然连接着的网络，全部断开才分发无网络
    private final Set<Network> networks = new HashSet<>();

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        networks.add(network);
    }

    @Override
    public void onBlockedStatusChanged(Network network, boolean blocked) {
        super.onBlockedStatusChanged(network, blocked);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        //已验证可用的网络：wifi只在网络变化时分发一次，其余按移动网络分发
        super.onCapabilitiesChanged(network, networkCapabilities);
        // Capability changes for networks that have not passed validation dispatch nothing.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                if(lastNetworkHash == network.hashCode()){
                    return;
                }
                lastNetworkHash = network.hashCode();
                NetworkMonitor.getInstance().dispatchNetType(NetType.WIFI);
            } else {
                // There is no deduplication on this branch, so one cellular network can dispatch
                // MOBILE several times.
                NetworkMonitor.getInstance().dispatchNetType(NetType.MOBILE);
            }
        }

    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);

    }

    @Override
    public void onLost(Network network) {
        //网络中断
        super.onLost(network);
        networks.remove(network);
        // For example, with Wi-Fi and cellular both available, losing Wi-Fi leaves one entry and
        // dispatches nothing; losing cellular next empties the set and sends NONE.
        if (!networks.isEmpty()) {
            return;
        }
        NetworkMonitor.getInstance().dispatchNetType(NetType.NONE);
    }

    @Override
    public void onUnavailable() {
        //网络不可用
        super.onUnavailable();
        NetworkMonitor.getInstance().dispatchNetType(NetType.NONE);
    }
}
