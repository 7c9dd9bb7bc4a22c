/*
 * Lazily created singleton over its own prefs file, separate from ConfigUtil's. It holds one oaid
 * value, which getOaid reads back on later runs.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存获取到的 oaid（SharedPreferences "fusion_oaid"）
 */
public class OaidStore {
    private static volatile OaidStore instance;
    private final SharedPreferences prefs;

    private OaidStore(Context context) {
        // Uses the application context, so a passed Activity is not retained.
        prefs = context.getApplicationContext().getSharedPreferences("fusion_oaid", Context.MODE_PRIVATE);
    }

    public static OaidStore getInstance(Context context) {
        if (instance == null) {
            synchronized (OaidStore.class) {
                if (instance == null) {
                    instance = new OaidStore(context);
                }
            }
        }
        return instance;
    }

    public void save(String oaid) {
        // apply updates memory at once and writes to disk in the background. Saving null removes
        // the entry.
        prefs.edit().putString("oaid", oaid).apply();
    }

    /**
     * 没有保存过时返回 null
     */
    public String getOaid() {
        return prefs.getString("oaid", null);
    }
}
