/*
 * Decides OAID need from the platform level alone: true from Android Q onward, with no per-device
 * check.
 */
package fusion.mj.communal.device;

import android.content.Context;
import android.os.Build;

/**
 * 设备是否需要并可能提供 OAID：Android Q 起不再能读取 imei，改用 OAID
 */
public class DeviceSupport {

    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
