/*
 * Gathers DeviceInfo values into a fresh map for the init request, and reads the channel name from
 * manifest meta-data through ManifestUtil.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;

import fusion.mj.means.proxy.FusionCommonSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化请求附带的设备参数，以及 manifest 中配置的渠道
 */
public class DeviceParams {

    public static Map<String, String> buildParams(Context context) {
        DeviceInfo info = DeviceInfo.getInstance(context);
        // A HashMap keeps no key order. Every value is a non-null String. While loginFlag is
        // false, imei and mac are still present as "", and the very first call can create and
        // persist local_uuid.
        Map<String, String> params = new HashMap<>();
        params.put("imei", info.getImei());
        params.put("oaid", info.getOaid());
        params.put("mac", info.getMac());
        params.put("deviceId", info.getDeviceId());
        params.put("utma", info.getUtma());
        params.put("android_id", info.getAndroidId());
        params.put("local_uuid", info.getLocalUuid());
        params.put("screen", info.getScreen());
        params.put("os_api", "" + info.osApi);
        params.put("net", info.getNet());
        params.put("operators", info.getOperators());
        params.put("simulator", info.isSimulator());
        params.put("isroot", info.isRoot());
        return params;
    }

    /**
     * meta-data "&lt;key&gt;_channel"（如 fusion_channel）的值，没有时返回 ""
     */
    public static String getChannel(Context context) {
        String channel = ManifestUtil.getMetaString(context, FusionCommonSdk.getKey() + "_channel");
        return channel == null ? "" : channel;
    }
}
