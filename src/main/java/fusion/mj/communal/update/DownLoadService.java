/*
 * Unbound background service whose only logic is a shared DownloadManager, created lazily under
 * the class lock. When the service is destroyed, it disables that manager, which pauses every
 * running task.
 */
package fusion.mj.communal.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the process up while the update downloads. The manager exists before the service does;
 * stopping the service pauses the downloads.
 */
public class DownLoadService extends Service {
    /**
     * Static, so the manager outlives any single service instance and can be used before the
     * service starts.
     */
    private static DownloadManager downloadManager;

    public static synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDownloadManager().setEnabled(false);
    }
}
