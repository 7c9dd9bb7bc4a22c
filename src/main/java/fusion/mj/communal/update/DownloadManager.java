/*
 * Coordinates keyed downloads. addTask records a DownloadItem. start creates a DownloadTask with a
 * TaskListener and runs it on a new thread. The listener posts each event to the main looper,
 * where the item is updated and the key's DownloadCallback is called. The three maps are only
 * touched on the main thread, and tasks holds exactly the keys whose task is running. The manager
 * starts disabled, so setEnabled(true) must be called before start does anything.
 */
package fusion.mj.communal.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fusion.mj.communal.download.DownloadTask.DownloadListener;
import fusion.mj.communal.update.engine.task.DownloadTask;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyed downloads, each run on its own thread into the "download" dir of the app's external files
 * dir (the files dir when there is none). Call it on the main thread; callbacks come back there.
 */
public class DownloadManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * LinkedHashMap keeps insertion order, so getItems lists items in the order their keys were
     * first added.
     */
    private final Map<String, DownloadItem> items = new LinkedHashMap<>();
    /**
     * A key is present only while its task runs; start refuses a key already here, and pause,
     * remove and the success or error event take it out.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<>();
    private final Map<String, DownloadCallback> callbacks = new HashMap<>();
    private boolean enabled;

    /**
     * While disabled nothing starts; disabling pauses what runs.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // The key set is copied first because pause removes entries from tasks during the
            // loop.
            for (String key : new ArrayList<>(tasks.keySet())) {
                pause(key);
            }
        }
    }

    /**
     * Keeps an item already added under key.
     *
     * @return 1 when the key is downloading already, else 0
     */
    public int addTask(String key, String url, String fileName) {
        // For an existing key, a different url or fileName changes nothing.
        DownloadItem item = items.get(key);
        if (item == null) {
            // The target path is fixed now, from the save directory as it is at the time of this
            // call.
            items.put(key, new DownloadItem(key, url, new File(saveDir(), fileName).getAbsolutePath()));
            return 0;
        }
        return item.isDownloading() ? 1 : 0;
    }

    /**
     * Starts or resumes the download of key, from the length of its partial file.
     */
    public void start(String key) {
        DownloadItem item = items.get(key);
        // Does nothing when disabled, when the key was never added, or when a task for it already
        // runs, so calling start twice never starts two threads.
        if (!enabled || item == null || tasks.containsKey(key)) {
            return;
        }
        TaskListener listener = new TaskListener();
        DownloadTask task = new DownloadTask(key, item.url, item.filePath, listener);
        // The task needs its listener at construction, so the listener receives the task
        // afterwards; deliver uses it to find the key.
        listener.task = task;
        tasks.put(key, task);
        item.setDownloading(true);
        listener.deliver(TaskListener.START);
        new Thread(task).start();
    }

    public void pause(String key) {
        DownloadTask task = tasks.remove(key);
        if (task == null) {
            return;
        }
        // Removing the task from the map first means any of its events still queued fail the
        // identity check in deliver and are dropped.
        task.stop();
        DownloadItem item = items.get(key);
        if (item != null) {
            item.setDownloading(false);
        }
        DownloadCallback callback = callbacks.get(key);
        if (callback != null) {
            // onStop is called directly rather than posted, so when pause runs on the main thread
            // it arrives before pause returns.
            callback.onStop(task, isFinished(task));
        }
    }

    /**
     * Stops the download of key and deletes its item and file.
     */
    public void remove(String key) {
        // Unlike pause, no callback is called, and the key's callback stays registered.
        DownloadTask task = tasks.remove(key);
        if (task != null) {
            task.stop();
        }
        DownloadItem item = items.remove(key);
        if (item != null) {
            // The result of delete is ignored, so a file that is already gone causes no error.
            new File(item.filePath).delete();
        }
    }

    /**
     * @return the path of fileName once key has finished downloading into it, else ""
     */
    public String getSavePath(String key, String fileName) {
        // The item must report finished and the file must still exist; for example, a finished
        // item whose file was deleted gives "". fileName is resolved against the current save
        // directory, not the stored path.
        DownloadItem item = items.get(key);
        File file = new File(saveDir(), fileName);
        if (item == null || !item.isFinished() || !file.exists()) {
            return "";
        }
        return file.getAbsolutePath();
    }

    public DownloadItem getItem(String key) {
        return items.get(key);
    }

    public List<DownloadItem> getItems() {
        return new ArrayList<>(items.values());
    }

    public void setCallback(String key, DownloadCallback callback) {
        callbacks.put(key, callback);
    }

    /**
     * Uses the task's own counters, which can be ahead of the lengths last copied to the item.
     */
    private static boolean isFinished(DownloadTask task) {
        return task.getTotalLength() > 0 && task.getDownloadedLength() == task.getTotalLength();
    }

    private static File saveDir() {
        Context context = FusionCommonSdk.getInstance().getContext();
        // getExternalFilesDir returns null when shared storage is unavailable, in which case a
        // folder in the internal files directory is used.
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        return dir;
    }

    /**
     * Takes a task's events to the main thread, so a callback set right after start() still gets
     * onStart. Events of a task paused or removed since are dropped.
     */
    private class TaskListener implements DownloadListener {
        /**
         * Event codes passed to deliver; only whether they are equal matters.
         */
        private static final int START = 0, PROGRESS = 1, SUCCESS = 2, ERROR = 3;
        DownloadTask task;

        @Override
        public void onProgress(int progress) {
            deliver(PROGRESS);
        }

        @Override
        public void onSuccess() {
            deliver(SUCCESS);
        }

        @Override
        public void onError() {
            deliver(ERROR);
        }

        private void deliver(final int event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String key = task.getKey();
                    // Compares object identity: a key that was paused and restarted has a new task
                    // object, so late events from the old one are ignored.
                    if (tasks.get(key) != task) {
                        return;
                    }
                    // Never null here, because remove clears tasks as well, so a removed key
                    // already failed the check above.
                    DownloadItem item = items.get(key);
                    // START carries no lengths; every other event copies the task's counters onto
                    // the item.
                    if (event != START) {
                        item.setDownloadedLength(task.getDownloadedLength());
                        item.setTotalLength(task.getTotalLength());
                    }
                    // Success and error free the key, so start can run it again.
                    if (event == SUCCESS || event == ERROR) {
                        tasks.remove(key);
                        item.setDownloading(false);
                    }
                    DownloadCallback callback = callbacks.get(key);
                    if (callback == null) {
                        return;
                    }
                    if (event == START) {
                        callback.onStart(task);
                    } else if (event == PROGRESS) {
                        callback.onProgress(task, isFinished(task));
                    } else if (event == SUCCESS) {
                        callback.onSuccess(task);
                    } else {
                        callback.onError(task);
                    }
                }
            });
        }
    }
}
