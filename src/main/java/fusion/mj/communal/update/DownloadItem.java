/*
 * Per-key record held by DownloadManager: a fixed key, URL and target path, plus lengths and a
 * downloading flag that the manager copies from the running task on the main thread.
 */
package fusion.mj.communal.update;

/**
 * State of the download kept under one key.
 */
public class DownloadItem {
    private final String key;
    /**
     * Package-private and final; DownloadManager reads them to build each task.
     */
    final String url;
    final String filePath;
    private long downloadedLength;
    private long totalLength;
    private boolean downloading;

    DownloadItem(String key, String url, String filePath) {
        this.key = key;
        this.url = url;
        this.filePath = filePath;
    }

    public String getKey() {
        return key;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    boolean isDownloading() {
        return downloading;
    }

    boolean isFinished() {
        // Needs a known total: 0 of 0 is not finished, 500 of 500 is finished, and 400 of 500 is
        // not.
        return totalLength > 0 && downloadedLength == totalLength;
    }
}
