/*
 * Per-key listener set on DownloadManager, which calls these methods for that key's current task.
 */
package fusion.mj.communal.update;

import fusion.mj.communal.update.engine.task.DownloadTask;

/**
 * Events of one download task, delivered on the main thread.
 */
public interface DownloadCallback {
    /**
     * @param finished whether all bytes are in
     */
    void onProgress(DownloadTask task, boolean finished);

    /**
     * Called when the task is paused; finished tells whether all bytes were in.
     */
    void onStop(DownloadTask task, boolean finished);

    /**
     * Queued before the worker thread starts, so it arrives ahead of any progress event from the
     * same task.
     */
    void onStart(DownloadTask task);

    void onSuccess(DownloadTask task);

    void onError(DownloadTask task);
}
