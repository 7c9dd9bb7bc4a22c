/*
 * Answers every query by asking PackageManager for this package's own info on each call, with no
 * caching. Meta-data lookups share getMetaData, which turns a missing package into null.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取本应用 AndroidManifest 中的 meta-data 与版本信息
 */
public class ManifestUtil {

    /**
     * 没有该项或读取失败时返回 null
     */
    public static String getMetaString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Bundle.getString also returns null when the value is not a String, e.g. a purely numeric
        // meta-data value that is stored as an Integer.
        return metaData == null ? null : metaData.getString(key);
    }

    public static boolean getMetaBoolean(Context context, String key, boolean defValue) {
        Bundle metaData = getMetaData(context);
        // defValue also covers a missing key or a value that is not a boolean.
        return metaData == null ? defValue : metaData.getBoolean(key, defValue);
    }

    /**
     * 读取失败时返回 ""
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static Bundle getMetaData(Context context) {
        try {
            // metaData is itself null when the manifest declares no meta-data, and callers treat
            // that the same as a failed lookup.
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
