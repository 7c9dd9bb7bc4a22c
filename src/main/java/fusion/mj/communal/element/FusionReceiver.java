/*
 * Turns on SDK logging at run time when a broadcast arrives with a "content" extra of "open_log".
 * It stores the flag in private preferences "bqi_user_shell" so it lasts across restarts, and it
 * sets ReleaseSwitch.SHOW_LOG for the running process; other broadcasts are ignored.
 */
package fusion.mj.communal.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import fusion.mj.communal.ReleaseSwitch;

public class FusionReceiver extends BroadcastReceiver {
    private static final String PREFS_NAME = "bqi_user_shell";

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        if ("open_log".equals(content)) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // apply writes the preference asynchronously, while the in-memory switch below takes
            // effect at once.
            preferences.edit().putBoolean("open_log", true).apply();
            ReleaseSwitch.SHOW_LOG=true;
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            Log.e("f_sdk", "onReceive: " + "打开了log");
        }
    }
}
