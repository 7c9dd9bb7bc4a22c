/*
 * Keeps one process-wide click timestamp and launches three system screens: an APK installer, a
 * URL viewer and the unknown-sources settings page. canInstall reports whether installApk can go
 * ahead on 8.0 and later, and openInstallPermissionSetting opens the page that changes that
 * answer. Each launcher adds FLAG_ACTIVITY_NEW_TASK, so any Context, not only an Activity, can
 * start it.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ClickThrottle {

    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Starts at 0, so the first call always passes. It is shared by every caller, so one allowed
     * click anywhere blocks all others for a second.
     */
    private static long lastClickTime;

    /**
     * 距上次放行不足 MIN_CLICK_INTERVAL 毫秒时返回 false
     */
    public static boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // Example: after a click is allowed at 10000 ms, a call at 10999 gets false (999 < 1000)
        // and one at 11000 passes. Refused calls leave lastClickTime alone, so the window always
        // runs from the last allowed click.
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * 7.0 及以上通过 FileProvider（authority 为 "<包名>.fileprovider"）授予安装器读取权限
     */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a provider declared in the manifest, and FileProvider
            // throws IllegalArgumentException when the file lies outside that provider's
            // configured paths.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws ActivityNotFoundException when nothing on the device can handle the
        // URL.
        context.startActivity(intent);
    }

    /**
     * 8.0 以下无需单独的安装权限
     */
    public static boolean canInstall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 打开本应用的“安装未知应用”授权页（8.0 及以上）
     */
    public static void openInstallPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
