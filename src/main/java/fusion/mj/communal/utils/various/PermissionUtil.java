/*
 * Two entry points for runtime permissions. request hands the work to
 * RequestPermissionsHelpActivity, and showSettingDialog, for when permissions were refused, sends
 * the user to the app's system settings page, with the return delivered to the given Activity.
 */
package fusion.mj.communal.utils.various;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import fusion.mj.communal.element.RequestPermissionsHelpActivity;

public class PermissionUtil {

    /**
     * 由 RequestPermissionsHelpActivity 申请权限，结果回调给 callback
     */
    public static void request(Context context, String[] permissions, PermissionCallback callback) {
        RequestPermissionsHelpActivity.start(context, permissions, callback);
    }

    /**
     * 引导到本应用的系统设置页，返回时 activity 以请求码 110 收到 onActivityResult
     */
    public static void showSettingDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("权限提示")
                .setMessage("所需权限被拒绝，请在设置中打开后返回")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // Started through the given activity, so that activity, not the
                        // Application, receives the return.
                        activity.startActivityForResult(intent, 110);
                    }
                })
                .show();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
