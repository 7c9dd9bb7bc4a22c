/*
 * Process-wide singleton, built on the application context by getInstance, that answers device
 * questions on demand. Nothing is cached except osApi and osVersion, which are captured at
 * construction, and the local UUID, which is persisted through ConfigUtil. Identifier getters fall
 * back in chains: getDeviceId tries imei, then getOaid, which tries OaidManager and then
 * OaidStore, and finally the local UUID. Gated results depend on loginFlag at the moment of the
 * call, so the same getter can return "" before login and a real value after it.
 */
package fusion.mj.communal.utils.various;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import fusion.communal.primary.SdkConfig;
import fusion.mj.communal.env.AbiUtil;

import java.util.Locale;
import java.util.UUID;

/**
 * 上报给服务端的设备信息。imei、imsi、mac、序列号和位置这类敏感标识在登录开始
 * （loginFlag 为 true）之前不读取，返回 ""；读取不到时也返回 ""。
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfo {
    public static final String MODEL = Build.MODEL;
    public static final String BRAND = Build.BRAND;
    /**
     * 渠道登录时置为 true
     */
    public static boolean loginFlag = false;

    // volatile so the double-checked lock in getInstance never hands another thread a partly built
    // object.
    private static volatile DeviceInfo instance;
    private final Context context;
    // Captured once, when the singleton is built.
    public final int osApi = Build.VERSION.SDK_INT;
    public final String osVersion = Build.VERSION.RELEASE;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    // Keeps the application context, so an Activity passed by the first caller is
                    // not retained. Contexts passed in later calls are ignored.
                    instance = new DeviceInfo(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getImei() {
        if (!loginFlag) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From 8.0 on, getImei replaces the deprecated getDeviceId. A null TelephonyManager
            // and a SecurityException for a missing permission both land in the catch and give "".
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getImsi() {
        if (!loginFlag) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 先取已获取的 oaid，没有时取保存的
     */
    public String getOaid() {
        String oaid = OaidManager.getOaid();
        if (TextUtils.isEmpty(oaid)) {
            // Used only when OaidManager gives null or empty. OaidStore returns null when nothing
            // was saved, and the return below turns that into "".
            oaid = OaidStore.getInstance(context).getOaid();
        }
        return oaid == null ? "" : oaid;
    }

    public String getMac() {
        if (!loginFlag) {
            return "";
        }
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 与 unique_label 的取法一致：imei，其次 oaid，都没有时用本地 uuid
     */
    public String getDeviceId() {
        // Example: before loginFlag is set, getImei returns "", so a non-empty oaid is used. With
        // no oaid either, the persisted local UUID is returned, so the result is never empty.
        String id = getImei();
        if (TextUtils.isEmpty(id)) {
            id = getOaid();
        }
        if (TextUtils.isEmpty(id)) {
            id = getLocalUuid();
        }
        return id;
    }

    /**
     * 与 SdkFacade.getUtma 相同：APK 传入的 utma，其次 oaid
     */
    public String getUtma() {
        String utma = SdkConfig.getInstance().getUtma();
        return TextUtils.isEmpty(utma) ? getOaid() : utma;
    }

    /**
     * 宽x高（像素）
     */
    public String getScreen() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The pixel counts follow the current orientation, so a 1080x2340 portrait screen reports
        // 2340x1080 in landscape.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public String getSerial() {
        if (!loginFlag) {
            return "";
        }
        try {
            // From 8.0 on this uses Build.getSerial, which needs the phone-state permission and
            // throws SecurityException without it; the catch below handles that.
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            return serial == null ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }

    public String getSerialNumber() {
        if (!loginFlag) {
            return "";
        }
        return DeviceUtils.getSystemProperty("ro.serialno", "");
    }

    public String getAndroidId() {
        // Not gated by loginFlag, unlike the identifiers above.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * wifi、mobile 或 none
     */
    public String getNet() {
        NetworkInfo info = NetworkUtil.activeInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public String getOperators() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Not gated by loginFlag. A missing telephony service gives "" here instead of an
        // exception.
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    /**
     * 最近一次网络定位的 "纬度,经度"
     */
    public String getLocation() {
        if (!loginFlag) {
            return "";
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Only the cached network fix is read and no new fix is requested, so the value can be
            // old or absent. Example output: 31.23,121.47.
            return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 首次调用时生成并保存，之后不变
     */
    public synchronized String getLocalUuid() {
        // Stored in ConfigUtil's prefs under local_uuid, and a new UUID is made if those prefs are
        // cleared. The method is synchronized so two first calls on different threads cannot each
        // generate and store a different UUID.
        String uuid = ConfigUtil.getString(context, "local_uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            ConfigUtil.putString(context, "local_uuid", uuid);
        }
        return uuid;
    }

    public String getAbis() {
        return TextUtils.join(",", AbiUtil.supportedAbis());
    }

    public String getDevice() {
        return Build.DEVICE;
    }

    public String getSystemLanguage() {
        // Returns the language code only, e.g. zh, without the country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * "1" 为模拟器，"0" 不是
     */
    public String isSimulator() {
        // A match on any single check marks the device as a simulator.
        boolean simulator = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || AbiUtil.hasBin();
        return simulator ? "1" : "0";
    }

    /**
     * "1" 为已 root，"0" 没有
     */
    public String isRoot() {
        return DeviceUtils.isRooted() ? "1" : "0";
    }
}
