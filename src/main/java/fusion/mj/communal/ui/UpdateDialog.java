/*
 * Shows an app update prompt through UpdateView and drives the APK download with the
 * DownloadManager taken from DownLoadService. Download callbacks only post messages to a
 * main-looper Handler, which updates the view, shows toasts and starts installation, so UpdateView
 * is touched only from the main thread. While attached to a window the dialog is registered with
 * NetworkMonitor; onNetworkChanged pauses or resumes the download as connectivity changes. A
 * public constructor must set context and the link fields before show, because onCreate builds the
 * view from context and checks link.
 */
package fusion.mj.communal.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import fusion.mj.communal.net.check.NetSubscribe;
import fusion.mj.communal.net.check.NetType;
import fusion.mj.communal.net.check.NetworkMonitor;
import fusion.communal.primary.SdkConfig;
import fusion.mj.communal.update.DownLoadService;
import fusion.mj.communal.update.DownloadCallback;
import fusion.mj.communal.update.DownloadItem;
import fusion.mj.communal.update.DownloadManager;
import fusion.mj.communal.update.engine.task.DownloadTask;
import fusion.mj.communal.utils.various.ClickThrottle;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ApplicationHelper;
import fusion.mj.communal.utils.various.PermissionUtil;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDialog extends Dialog implements UpdateView.UpdateListener {
    UpdateView updateView;
    Handler handler;
    private Context context;
    /**
     * Message codes understood by handler; progress and success messages carry the downloaded
     * length and file path in obj.
     */
    private final int MSG_START = 1000, MSG_PROGRESS = 1001, MSG_ERROR = 1002, MSG_SUCCESS = 1003,
            MSG_WIFI_TIP = 1004, MSG_NO_NETWORK = 1005, MSG_TOAST = 1006;

    private DownloadManager downloadManager;
    private DownloadTask lastTask;
    private DownloadListener downloadListener;
    /**
     * Read from SdkConfig at the end of onCreate and used as the key for every DownloadManager
     * call.
     */
    private String taskKey;
    /**
     * Set while a download is meant to run; onNetworkChanged reacts to a lost connection only
     * while it is true.
     */
    private boolean isDownloading;
    private String link, content, gameVersion, type;

    /**
     * Updated from each progress callback and used by the handler as the denominator of every
     * progress update.
     */
    private long totalSize;

    private int retryCount = 0;//installApk的调用次数
    /**
     * Cleared only when the network drops during a download; onResume refuses to restart while it
     * is false.
     */
    private boolean networkOk = true;
    /**
     * Prefixed with gameVersion by both public constructors, e.g. version 12 gives
     * 12gameupdate.apk.
     */
    private String fileName = "gameupdate.apk";

    private UpdateDialog(Context context) {
        super(context, ApplicationHelper.getInstance().getStyleId("updata_dialog"));
        // Bound to the main looper, so messages posted from download callbacks are handled on the
        // UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_START) {
                    updateView.updateProgress(0, totalSize);
                } else if (msg.what == MSG_PROGRESS) {
                    // obj is the boxed downloaded length from onProgress, turned back into a long
                    // through its string form.
                    updateView.updateProgress(Long.valueOf(msg.obj.toString()), totalSize);
                } else if (msg.what == MSG_ERROR) {
                    isDownloading = false;
                    updateView.pauseDownload();
                } else if (msg.what == MSG_SUCCESS) {
                    updateView.updateProgress(totalSize, totalSize);

                    // Installs straight through ClickThrottle instead of installApk, so this path
                    // neither counts toward retryCount nor checks the install permission.
                    ClickThrottle.installApk(UpdateDialog.this.context, msg.obj.toString());


                } else if (msg.what == MSG_WIFI_TIP) {//wifi环境
                    if (updateView != null) {
                        updateView.resumeDownload();
                    }
                } else if (msg.what == MSG_NO_NETWORK) {
                    isDownloading = false;
                    updateView.pauseDownload();
                } else if (msg.what == MSG_TOAST) {
                    if (UpdateDialog.this.getContext() != null) {
                        Toast.makeText(UpdateDialog.this.getContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        FLogger.d("f_sdk", "onAttachedToWindow ======");
        // Registration here and removal in onDetachedFromWindow limit network callbacks to the
        // time the dialog is on screen.
        NetworkMonitor.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the context field, which the public constructors set after the private one runs but
        // before the dialog is shown.
        updateView = new UpdateView(context);
        setContentView(updateView.getRootView());

        context.startService(new Intent(context, DownLoadService.class));
        setCancelable(false);//不可返回

        // An empty link dismisses the dialog, yet the method continues, binding content and
        // reading taskKey.
        if (TextUtils.isEmpty(link)) {
            dismiss();
        }
        showUpdateDialog();

        taskKey = SdkConfig.getInstance().getTaskKey();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FLogger.d("f_sdk", "onDetachedFromWindow ======");
        NetworkMonitor.getInstance().unregister(this);
    }

    @Override
    public void onStartDownload() {
        startDownload();
    }

    @Override
    public void onRetry() {
        // Marks the download stopped, then pauses and removes the task entry, so the next onResume
        // with a manager calls start on the same key.
        if (downloadManager != null) {
            isDownloading = false;
            downloadManager.pause(taskKey);
            downloadManager.remove(taskKey);
        }
    }

    @Override
    public void onInstall() {
        if (downloadManager == null) {
            return;
        }
        // Takes the path for the versioned file name under the current task key.
        String savePath = downloadManager.getSavePath(taskKey, fileName);

        File file = new File(savePath);
        if (file.exists()) {
            installApk(savePath);
        } else {
            DownloadItem downloadItem = downloadManager.getItem(taskKey);
            if (downloadItem == null) {
                return;
            }
            // File.length() is 0 for a missing file, so this compares the recorded length with 0:
            // a recorded 0 proceeds to install, while any other value, e.g. 5000000, shows the
            // error toast, drops the task and marks the file for deletion on exit.
            long fileSize = downloadItem.getDownloadedLength();
            long downSize = file.length();

            if (downSize != fileSize) {
                Toast.makeText(context, "下载文件异常...", Toast.LENGTH_SHORT).show();
                downloadManager.remove(taskKey);
                file.deleteOnExit();
                return;
            }

            installApk(savePath);
        }
    }

    @Override
    public void onClose() {
        // Sends the exit broadcast without dismissing itself; what happens next depends on the
        // receiver of this action.
        Intent intent = new Intent();
        intent.setAction("cn.game.sdk.exit");
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        //判断当前网络情况
        if (!networkOk) {
            updateView.pauseDownload();

            handler.removeMessages(MSG_TOAST);
            Message message = Message.obtain();
            message.what = MSG_TOAST;
            message.obj = "往前无网络，请检查网络后再试";
            handler.sendMessageDelayed(message, 100);

            return;
        }

        isDownloading = true;
        // The first resume creates the manager and registers the task through startDownload; later
        // ones only restart the existing task.
        if (downloadManager == null) {
            startDownload();
        } else {
            downloadManager.start(taskKey);
        }

    }

    void startDownload() {
        // The manager is fetched once and reused; a new DownloadListener is made on every call and
        // attached through setCallback.
        if (downloadManager == null) {
            downloadManager = DownLoadService.getDownloadManager();
        }
        downloadManager.setEnabled(true);
        downloadListener = new DownloadListener();

        FLogger.d("f_sdk", "mDownloadBtn ==");

        PermissionUtil.request(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                // type "1", the JSON default, sends the user to the link instead of downloading in
                // the app, as does a denied storage permission.
                if (!"1".equals(type)) {
                    isDownloading = true;
                    String savePath = downloadManager.getSavePath(taskKey, fileName);
                    int status = downloadManager.addTask(taskKey, link, fileName);

                    // An empty save path takes the new-task branch: the task is started unless
                    // addTask returned status 1.
                    if (TextUtils.isEmpty(savePath)) {
                        FLogger.d("f_sdk", "status ==" + status);

                        if (status != 1) {
                            downloadManager.start(taskKey);
                        }
                        downloadManager.setCallback(taskKey, downloadListener);
                    } else {
                        File file = new File(savePath);
                        // An existing file is shown as complete (its length for both values)
                        // without starting; a missing one has its task removed and started again.
                        if (file.exists()) {
                            updateView.updateProgress(file.length(), file.length());
                        } else {
                            downloadManager.remove(taskKey);
                            downloadManager.start(taskKey);
                        }

                        downloadManager.setCallback(taskKey, downloadListener);
                    }

                } else {
                    ClickThrottle.openUrl(context, link);
                }
            }

            @Override
            public void onDenied() {
                ClickThrottle.openUrl(context, link);
            }
        });

    }

    public void showUpdateDialog() {
        updateView.bindContent("发现新版本", content, this);
    }


    /**
     * Each callback looks up the DownloadItem whose key matches the task and acts on the first
     * match only; a task whose key is not in the manager's list posts nothing.
     */
    private class DownloadListener implements DownloadCallback {

        @Override
        public void onProgress(DownloadTask task, boolean finished) {
            FLogger.d("f_sdk", "onProgress===");
            // Copies the task's lengths into the item, keeps the total for the handler and posts
            // the downloaded byte count as MSG_PROGRESS.
            List<DownloadItem> list = downloadManager.getItems();
            for (DownloadItem item : list) {
                if (item.getKey().equals(task.getKey())) {
                    item.setDownloadedLength(task.getDownloadedLength());
                    item.setTotalLength(task.getTotalLength());
                    totalSize = task.getTotalLength();
                    Message message = handler.obtainMessage();
                    message.what = MSG_PROGRESS;
                    message.obj = task.getDownloadedLength();
                    handler.sendMessage(message);
                    break;
                }
            }
        }

        @Override
        public void onStop(DownloadTask task, boolean finished) {
            FLogger.d("f_sdk", "onStop:" + task.getKey());
        }

        @Override
        public void onStart(DownloadTask task) {
            FLogger.d("f_sdk", "onStart===");
            Message message = handler.obtainMessage();
            // MSG_START resets the view's progress to 0 of the current totalSize.
            message.what = MSG_START;
            message.obj = "onStartDownload";
            handler.sendMessage(message);
        }

        @Override
        public void onSuccess(DownloadTask task) {
            FLogger.d("f_sdk", "onSuccess===");
            // lastTask is stored even when no matching item is found; MSG_SUCCESS carries the file
            // path the handler installs from.
            lastTask = task;
            List<DownloadItem> list = downloadManager.getItems();
            for (DownloadItem item : list) {
                if (item.getKey().equals(task.getKey())) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_SUCCESS;
                    message.obj = task.getFilePath();
                    handler.sendMessage(message);
                    break;
                }
            }
        }

        @Override
        public void onError(DownloadTask task) {
            FLogger.d("f_sdk", "onError===");
            List<DownloadItem> list = downloadManager.getItems();
            for (DownloadItem item : list) {
                if (item.getKey().equals(task.getKey())) {
                    // The item is marked not downloading, the view is paused at once, and the
                    // network toast follows 100 ms later.
                    item.setDownloading(false);
                    Message message = handler.obtainMessage();
                    message.what = MSG_ERROR;
                    message.obj = "onDownloadErr";
                    handler.sendMessage(message);

                    Message message1 = handler.obtainMessage();
                    message1.what = MSG_TOAST;
                    message1.obj = "下载异常，请检查网络";
                    handler.sendMessageDelayed(message1, 100);
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Does nothing before the first download has created the manager.
        if (downloadManager != null) {
            isDownloading = false;
            downloadManager.pause(taskKey);
        }
    }

    void installApk(String savePath) {
        //前两次直接安装，之后在8.0以上先检查安装权限
        if (retryCount < 2) {
            ++retryCount;
            ClickThrottle.installApk(context, savePath);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//android 8.0的特殊安装
                if (!ClickThrottle.canInstall(context)) {
                    // When that check fails, the dialog's button only opens the install permission
                    // settings; installing needs another tap afterwards.
                    new AlertDialog.Builder(context)
                            .setTitle("安装提示")
                            .setMessage("安装需要授权当前游戏安装应用的权限，请授权成功后再次点击安装！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ClickThrottle.openInstallPermissionSetting(context);
                                }
                            })
                            .show();
                } else {
                    ClickThrottle.installApk(context, savePath);
                }
            } else {
                ClickThrottle.installApk(context, savePath);
            }
        }
    }

    @NetSubscribe(netType = NetType.AUTO)
    public void onNetworkChanged(NetType type) {
        // Wi-Fi posts MSG_WIFI_TIP, which resumes the view; mobile data posts a traffic warning 2
        // s later, replacing any pending toast.
        switch (type) {
            case WIFI:
                networkOk = true;
                handler.sendEmptyMessage(MSG_WIFI_TIP);
                break;
            case MOBILE:
                networkOk = true;
                handler.removeMessages(MSG_TOAST);
                Message message = Message.obtain();
                message.what = MSG_TOAST;
                message.obj = "当前不是wifi环境，请注意流量消耗";
                handler.sendMessageDelayed(message, 2 * 1000);
                break;
            case NONE:
                // A lost connection counts only during a download: networkOk goes false, the view
                // pauses immediately and the toast follows 2 s later. When idle, networkOk stays
                // as it was.
                if (isDownloading) {
                    networkOk = false;
                    handler.removeMessages(MSG_TOAST);
                    Message message1 = Message.obtain();
                    message1.what = MSG_TOAST;
                    message1.obj = "当前无网络，请连接网络后再试";
                    handler.sendMessageDelayed(message1, 2 * 1000);
                    handler.sendEmptyMessage(MSG_NO_NETWORK);
                }
        }
    }


    public UpdateDialog(Context context, String data) {
        this(context);

        this.context = context;

        try {
            // Missing keys fall back to empty link and content, type "1" and version "1", so
            // fileName becomes 1gameupdate.apk. On a JSONException all four fields stay null and
            // fileName keeps no prefix.
            JSONObject jsonObject = new JSONObject(data);
            link = jsonObject.optString("link", "");
            type = jsonObject.optString("type", "1");
            content = jsonObject.optString("content", "");
            gameVersion = jsonObject.optString("game_version", "1");

            fileName = gameVersion + fileName;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the values as given, with no defaults, and prefixes fileName with gameVersion; a null
     * gameVersion gives nullgameupdate.apk.
     */
    public UpdateDialog(Context context, String content, String gameVersion, String link, String type) {
        this(context);

        this.context = context;
        this.content = content;
        this.gameVersion = gameVersion;
        this.link = link;
        this.type = type;

        fileName = gameVersion + fileName;
    }

}
