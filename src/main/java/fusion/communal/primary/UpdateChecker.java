/*
 * Asks the server for an update through the spread/index action. When one is returned, it shows it
 * in an UpdateDialog on the current activity. Each checkUpdate call ends in exactly one
 * UpdateCallback call: onDialogShown after the dialog is shown, or onContinue when there is
 * nothing to show or the request fails. dismissDialog closes the dialog stored by the last shown
 * result.
 */
package fusion.communal.primary;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;

import fusion.mj.communal.activity.ActivityTracker;
import fusion.mj.communal.api.ApiClient;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.bean.SpreadData;
import fusion.mj.communal.http.ErrorCallback;
import fusion.mj.communal.http.SuccessCallback;
import fusion.mj.communal.ui.UpdateDialog;

import java.util.HashMap;

class UpdateChecker {
    private String channelName;
    private String channelVersion;
    private UpdateDialog dialog;
    private final UpdateCallback callback;

    public UpdateChecker(String channelName, String channelVersion, UpdateCallback callback) {
        this.channelName = channelName;
        this.channelVersion = channelVersion;
        this.callback = callback;
    }

    void dismissDialog() {
        // Reads the field once into a local and clears it after dismissing, so a second call does
        // nothing.
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
            this.dialog = null;
        }
    }

    void checkUpdate() {
        HashMap<String, String> params = new HashMap<>();
        Log.e("naf_sdk", "updateApkManage");

        String url = UrlConfig.getInstance().buildUrlWithQuery(3, "spread", "index");
        ApiClient.requestAsyncWithSign(this.channelName, this.channelVersion
                , url, params, new SuccessCallback<SpreadData>() {
                    @Override
                    public void onSuccess(SpreadData spreadData) {
                        // Any missing piece falls through to onContinue: a null reply, no spread,
                        // no current activity or empty spread JSON.
                        if (spreadData != null && spreadData.getSpread() != null) {
                            Activity activity = ActivityTracker.AppLifecycleHelper.getCurrentActivity();
                            if (activity != null) {
                                String spreadJson = spreadData.getSpread().toJson();
                                if (!TextUtils.isEmpty(spreadJson)) {
                                    dialog = new UpdateDialog(activity, spreadJson);
                                    dialog.show();
                                    callback.onDialogShown();
                                    // Returning here keeps onContinue from also running after
                                    // onDialogShown.
                                    return;
                                }
                            }
                        }
                        callback.onContinue();
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        // Request errors are printed and treated like "no update", so the caller
                        // still continues.
                        callback.onContinue();
                    }
                });
    }

    interface UpdateCallback {
        void onContinue();

        void onDialogShown();
    }
}
