/*
 * Collects device facts for reporting: battery level, whether a su binary exists, whether a light
 * sensor is present, raw and lowercased /proc/cpuinfo text, system properties through reflection,
 * and a JSON list of sensors. Several probes cache their first answer in static fields, so later
 * calls in the same process return that answer without probing again, and these caches are not
 * synchronized. Failures are swallowed and come back as empty strings, defaults or false instead
 * of exceptions.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

    /**
     * Returns the battery percentage as a decimal string, for example 57 becomes "57". Below
     * Lollipop the value stays 0, and a reading of 0 is treated the same way, so both cases return
     * "".
     */
    public static String getBatteryCapacity(Context c) {
        int batteryCapacity = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) c.getSystemService(Context.BATTERY_SERVICE);
            batteryCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        if (batteryCapacity == 0) {
            return "";
        }
        return "" + batteryCapacity;
    }

    /**
     * The third argument is the fallback: 125 is returned when the brightness setting is absent.
     */
    private int getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    /**
     * Tri-state cache: -1 means not yet checked, 0 means no listed path exists, and 1 means one
     * was found. It never exceeds 1 because the scan stops at the first hit.
     */
    private static int rootHits = -1;
    public static boolean isRooted() {
        if (rootHits >= 0) {
            return rootHits > 0;
        }
        rootHits = 0;
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (int i = 0; i < paths.length; i++) {
            String path = paths[i];
            // Only checks whether the file exists and never runs it. The first match is logged and
            // ends the scan.
            if (new File(path).exists()) {
                Log.e("naf_sdk", path);
                rootHits++;
                break;
            }
        }
        return rootHits > 0;
    }

    /**
     * Same tri-state cache as rootHits. Only the light sensor is counted, so the value is -1, 0 or
     * 1.
     */
    private static int noSensorCount = -1; // 缺失的传感器数量

    public static Boolean lacksLightSensor(Context c) {
        if (noSensorCount >= 0) {
            return noSensorCount > 0;
        }
        noSensorCount = 0; // 缺失的传感器数量
        SensorManager sm;
        // An exception from the service lookup leaves the count at 0. The sensor is then reported
        // as present, and that answer is cached.
        try {
            sm = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
            if (sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
                noSensorCount++;
            }
        } catch (Exception e) {
        }
        return noSensorCount > 0;
    }

    private static String cpuInfoRaw = null;

    public static String getCpuInfo() {
        if (cpuInfoRaw == null) {
            // The cache is set to "" before reading, so a failed read is cached as empty and never
            // retried.
            cpuInfoRaw = "";
            InputStreamReader reader;
            try {
                Process process = new ProcessBuilder("/system/bin/cat", "/proc/cpuinfo").start();
                reader = new InputStreamReader(process.getInputStream(), "utf-8");
                BufferedReader bufferedReader = new BufferedReader(reader);
                String str;
                // Each line overwrites the previous one, so the cache ends up holding only the
                // last line of the file.
                while ((str = bufferedReader.readLine()) != null) {
                    cpuInfoRaw = str;
                }
                bufferedReader.close();
            } catch (IOException ex) {
            }
        }
        // Tabs are replaced on every call while the cached value keeps them. For example,
        // "Serial\t: 0000" is returned as "Serial : 0000".
        return cpuInfoRaw.replaceAll("\t", " ");
    }

    /**
     * 检查cpu是否非x86
     */
    private static boolean isNonX86Cpu() {
        // The text from readCpuInfo is already lowercased, so "Intel" in the file matches "intel".
        // Empty text from a failed read contains neither word and yields true.
        String str = readCpuInfo();
        return !str.contains("intel") && !str.contains("amd");
    }

    /**
     * get system property
     *
     * @param propName
     * @param defaultValue
     * @return
     */
    public static String getSystemProperty(String propName, String defaultValue) {
        // Calls the hidden SystemProperties.get(String, String) through reflection. Any lookup or
        // invocation failure returns defaultValue unchanged.
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(null, propName, defaultValue));
        } catch (Exception e) {
        }
        return value;
    }

    private static String cpuInfoLower = null;

    /**
     * Returns the whole file lowercased, with every line ending in '\n'. It is cached only on
     * success, so after an IOException it returns "" and reads again on the next call. Its cache
     * is separate from the one getCpuInfo uses.
     */
    public static String readCpuInfo() {
        if (cpuInfoLower != null) {
            return cpuInfoLower;
        }
        String result = "";
        try {
            Process process = new ProcessBuilder("/system/bin/cat", "/proc/cpuinfo").start();
            InputStream inputStream = process.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuffer sb = new StringBuffer(result);
            String str = "";
            while ((str = bufferedReader.readLine()) != null) {
                sb.append(str);
                sb.append('\n');
            }
            bufferedReader.close();
            result = sb.toString().toLowerCase();
            cpuInfoLower = result;
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
        return result;
    }

    /**
     * 使用SensorManager获得系统可支持的传感器列表
     *
     * @param context
     * @return
     */
    public static String getSensorsJson(Context context) {
        // Each entry carries name, version, vendor and type. A null context or manager yields
        // "[]", and a throwable partway through keeps the entries already added.
        JSONArray array = new JSONArray();
        try {
            if (context != null) {
                SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if (sm != null) {
                    List<Sensor> deviceSensors = sm.getSensorList(Sensor.TYPE_ALL);
                    if (deviceSensors != null && deviceSensors.size() > 0) {
                        for (Sensor s : deviceSensors) {
                            if (s == null) {
                                continue;
                            }
                            JSONObject obj = new JSONObject();
                            obj.put("name", s.getName());
                            obj.put("version", s.getVersion());
                            obj.put("vendor", s.getVendor());
                            obj.put("type", s.getType());
                            array.put(obj);
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        try {
            // Pretty-prints with an indent of 4 and falls back to compact output if that throws.
            return array.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
