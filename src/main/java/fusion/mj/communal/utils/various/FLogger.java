/*
 * Level-named static wrappers over android.util.Log. The tagless overloads forward with tag f_sdk,
 * and every call does nothing while the switch is off.
 */
package fusion.mj.communal.utils.various;

import android.util.Log;

import fusion.mj.communal.ReleaseSwitch;

/**
 * 日志输出，开关为 ReleaseSwitch.SHOW_LOG（每次输出时读取，运行中打开立即生效）。
 * 允许 null 消息。
 */
public class FLogger {

    private static final String TAG = "f_sdk";

    public static void init(boolean showLog) {
        // Writes the global switch, so this turns logging on or off for every caller at once.
        ReleaseSwitch.SHOW_LOG = showLog;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (ReleaseSwitch.SHOW_LOG) {
            // String.valueOf turns a null msg into the text null instead of failing.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (ReleaseSwitch.SHOW_LOG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (ReleaseSwitch.SHOW_LOG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (ReleaseSwitch.SHOW_LOG) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (ReleaseSwitch.SHOW_LOG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void Ex(String tag, Exception e) {
        if (ReleaseSwitch.SHOW_LOG) {
            // Logs e.toString() as the message, followed by the stack trace.
            Log.e(tag, String.valueOf(e), e);
        }
    }
}
