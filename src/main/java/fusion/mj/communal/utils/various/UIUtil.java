/*
 * Main-thread helpers built on one static Handler for the main looper. runUI runs inline when
 * already on the main thread and posts otherwise, toastShortOnMain builds on runUI, and
 * orientation is read from the current configuration.
 */
package fusion.mj.communal.utils.various;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UIUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 在主线程执行：已在主线程时直接执行，否则投递到主线程（activity 可为 null）
     */
    public static void runUI(Activity activity, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously here, so the work finishes before runUI returns. Posted work lets
            // runUI return at once.
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void toastShortOnMain(final Context context, final String msg) {
        runUI(null, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 当前是否竖屏
     */
    public static boolean isOritationVertical(Context context) {
        // Landscape and undefined orientations both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
