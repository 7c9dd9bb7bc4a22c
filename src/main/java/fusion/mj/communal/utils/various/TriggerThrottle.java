/*
 * Lets an event fire at most once per 24 hours for each key, storing the last firing time in the
 * "trigger_config" preferences.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class TriggerThrottle {

    public static boolean shouldTrigger(Context context, String key) {

        SharedPreferences preferences = context.getSharedPreferences("trigger_config", Context.MODE_PRIVATE);

        long lastTime = preferences.getLong(key, 0);

        long currentTime = Calendar.getInstance().getTime().getTime();

        // 0 means never fired, and 86,400,000 ms is 24 h. The time is saved only when returning
        // true, and a clock set backwards gives a negative difference and false.
        if (lastTime == 0 || currentTime - lastTime > (24 * 60 * 60 * 1000)) {
            preferences.edit().putLong(key, currentTime).apply();
            return true;
        } else {
            return false;
        }
    }
}
