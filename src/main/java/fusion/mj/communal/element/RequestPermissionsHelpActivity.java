/*
 * Runs runtime permission requests for callers that may not be an Activity and reports the result
 * through a PermissionUtil.PermissionCallback. start launches this activity in a new task and
 * parks the callback in a static slot, and handleIntent moves it into the instance in onCreate. If
 * any requested permission is missing, the whole array is requested with code 100, and
 * handleResult reports onGranted or onDenied and finishes. When goSetting is true and something
 * was denied, it opens PermissionUtil's settings dialog instead, and the outcome is decided later
 * by onRestart or by onActivityResult with code 110.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.PermissionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RequestPermissionsHelpActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_GO_SETTING = "goSetting";
    /**
     * Single handoff slot: a second start before the first activity's onCreate overwrites the
     * earlier callback.
     */
    private static PermissionUtil.PermissionCallback pendingCallback;
    /**
     * The same code must come back in handleResult; results with any other code are ignored there.
     */
    private final int requestCode = 100;
    private String[] permissions;
    private PermissionUtil.PermissionCallback callback;
    /**
     * Reused between checks and cleared before each one, so it holds only the latest scan.
     */
    List<String> deniedPermissions = new ArrayList<>();
    private boolean goSetting = false;

    /**
     * Takes the parked callback and clears the static slot, so each callback belongs to one
     * activity. A null or empty permission array counts as granted at once.
     */
    private void handleIntent() {
        callback = pendingCallback;
        pendingCallback = null;
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        goSetting = getIntent().getBooleanExtra(EXTRA_GO_SETTING, false);
        if (permissions != null && permissions.length > 0) {
            requestMissingPermissions();
        } else {
            finish();
            if (callback != null)
                callback.onGranted();
        }
    }

    /**
     * Collects the missing permissions but requests the full array, granted ones included. For
     * example, asking for [CAMERA, RECORD_AUDIO] with CAMERA already granted gives
     * deniedPermissions = [RECORD_AUDIO] and requests both. When nothing is missing, it reports
     * onGranted and finishes without a dialog.
     */
    private void requestMissingPermissions() {
        deniedPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            if (callback != null)
                callback.onGranted();
            // The isFinishing guard avoids a second finish when this path follows one that already
            // finished.
            if (!isFinishing())
                finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FLogger.e("RequestPermissionsHelpActivity", String.format(Locale.getDefault(), "onActivityResult:%d %d %s", requestCode, resultCode, null == data ? "data is null" : data.toString()));
        deniedPermissions.clear();
        // Only code 110 is rechecked here; other codes are only logged.
        if (requestCode == 110) {
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            // Decides from the current permission state, not from resultCode: all granted gives
            // onGranted, and anything missing gives onDenied.
            if (deniedPermissions.isEmpty()) {
                if (callback != null)
                    callback.onGranted();
            } else {
                if (callback != null)
                    callback.onDenied();
            }
            if (!isFinishing())
                finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FLogger.e("RequestPermissionsHelpActivity", "onCreate");
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destruction, late results are no longer delivered to the caller.
        callback = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FLogger.e("RequestPermissionsHelpActivity", "onRequestPermissionsResult");
        handleResult(requestCode, permissions, grantResults);
    }

    /**
     * On return to this activity, for example from system settings, it checks again: all granted
     * reports onGranted and finishes, and otherwise the request dialog is shown again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        FLogger.e("tPermissionsActivity", "RequestPermissionsHelpActivity --- onRestart");
        deniedPermissions.clear();
        requestMissingPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FLogger.e("RequestPermissionsHelpActivity", "onResume");
    }

    /**
     * A null or empty grantResults, as from an interrupted request, counts as denial, and so does
     * any PERMISSION_DENIED entry; for example, [GRANTED, DENIED] is a denial.
     */
    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.requestCode == requestCode) {
            boolean hasPermissionDismiss = false;
            if (grantResults == null || grantResults.length == 0) {
                hasPermissionDismiss = true;
            } else {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        hasPermissionDismiss = true;
                    }
                }
            }

            if (hasPermissionDismiss) { //如果有没有被允许的权限
                FLogger.e("hasPermissionDismiss:", String.valueOf(hasPermissionDismiss));
                // In this branch the activity stays open and no callback is called yet; onRestart
                // or onActivityResult settles the result later.
                if (goSetting) {
                    PermissionUtil.showSettingDialog(this);//引导到系统设置权限页面
                } else {
                    if (callback != null)
                        callback.onDenied();
                    if (!isFinishing())
                        finish();
                }
            } else {
                // This check only logs, and the callback below runs for any fully granted result.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FLogger.e("Build.VERSION: ", String.valueOf(Build.VERSION.SDK_INT));
                }
                if (callback != null)
                    callback.onGranted();
                if (!isFinishing())
                    finish();
            }
        }
    }

    /**
     * Builds a new list of the given permissions that checkSelfPermission reports as denied right
     * now.
     */
    private List<String> findDenied(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions;
    }

    /**
     * Returns false at the first entry that is not granted; an empty array gives true.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses goSetting = false, so a denial is reported straight away instead of sending the user to
     * settings.
     */
    public static void start(Context context, String[] permissions, PermissionUtil.PermissionCallback callback) {
        start(context, permissions, false, callback);
    }

    public static void start(Context context, String[] permissions, boolean goSetting, PermissionUtil.PermissionCallback callback) {
        Intent intent = new Intent(context, RequestPermissionsHelpActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_GO_SETTING, goSetting);
        // NEW_TASK is needed when the context is not an Activity. The callback is stored after
        // startActivity, and when start is called on the main thread the new activity's onCreate
        // cannot run before this method returns.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        pendingCallback = callback;
    }

}
