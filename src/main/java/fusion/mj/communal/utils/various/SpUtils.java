/*
 * Write-only forwarder: putString passes straight to ConfigUtil.putString, so reads go through
 * ConfigUtil.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;

/**
 * 写入与 ConfigUtil 相同的 "bqi_user_shell"
 */
public class SpUtils {

    public static void putString(Context context, String key, String value) {
        ConfigUtil.putString(context, key, value);
    }
}
