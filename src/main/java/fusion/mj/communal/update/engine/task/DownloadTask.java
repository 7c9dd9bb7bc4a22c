/*
 * Subclass of the shared download task that only adds a fixed key, which DownloadManager uses to
 * match each event to its item and callback.
 */
package fusion.mj.communal.update.engine.task;

/**
 * One download run of the update manager, known by its key.
 */
public class DownloadTask extends fusion.mj.communal.download.DownloadTask {
    private final String key;

    public DownloadTask(String key, String url, String filePath, DownloadListener listener) {
        super(url, filePath, listener);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
