/*
 * Static string and long accessors over one private prefs file, which SpUtils and DeviceInfo's
 * local UUID also use. Missing keys read as "" or 0.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写 SharedPreferences "bqi_user_shell"
 */
public class ConfigUtil {

    private static final String PREFS_NAME = "bqi_user_shell";

    private static SharedPreferences prefs(Context context) {
        // Looked up on every call. Android caches prefs by name, so this returns the same object
        // each time.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有时返回 ""
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply changes the in-memory copy at once and writes to disk in the background, so a get
        // that follows sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * 没有时返回 0
     */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getValue(Context context, String key) {
        return getString(context, key);
    }
}
