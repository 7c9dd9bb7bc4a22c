/*
 * Streams one HTTP body into a local file, reporting whole-percent progress and finishing with
 * exactly one of onSuccess or onError unless stop() ends it first. The stopped, downloadedLength
 * and totalLength fields are shared with other threads, which may call stop() or poll the getters
 * while run() loops.
 */
package fusion.mj.communal.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to filePath on the thread that runs it. A partial file left at filePath is
 * resumed with a Range header; the listener is called on that same thread.
 */
public class DownloadTask implements Runnable {
    private final String url;
    private final String filePath;
    private final DownloadListener listener;
    /**
     * Volatile so that a stop() or a getter call from another thread sees the value run() last
     * wrote.
     */
    private volatile boolean stopped;
    private volatile long downloadedLength;
    private volatile long totalLength;

    public DownloadTask(String url, String filePath, DownloadListener listener) {
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    /**
     * Ends the loop after the current chunk without calling the listener; the partial file stays.
     */
    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        File file = new File(filePath);
        // The existing file's size is the resume offset; for example, 4096 bytes on disk sends
        // "bytes=4096-".
        long start = file.exists() ? file.length() : 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            // Any other status, such as 416 for a range past the end, goes to the catch block and
            // onError.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("http " + code);
            }
            // A 200 means the server ignored the range, so the file starts over.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            downloadedLength = append ? start : 0;
            int length = conn.getContentLength();
            // With start 4096, a 206 reply and a Content-Length of 6000, the total is 10096; an
            // unknown length gives -1.
            totalLength = length < 0 ? -1 : downloadedLength + length;
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloadedLength += n;
                    // 5048 of 10096 bytes gives 50. The listener hears only changes, so there are
                    // at most 101 calls when the size is known.
                    int percent = totalLength > 0 ? (int) (downloadedLength * 100 / totalLength) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(percent);
                    }
                }
            }
            if (stopped) {
                return;
            }
            // Makes the total equal the bytes received, which also fixes the -1 left by an unknown
            // length.
            totalLength = downloadedLength;
            listener.onSuccess();
        } catch (IOException e) {
            e.printStackTrace();
            if (!stopped) {
                listener.onError();
            }
        } finally {
            // Runs on every path, including the early return after stop().
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public interface DownloadListener {
        /**
         * @param progress percent done, 0 while the size is unknown
         */
        void onProgress(int progress);

        void onSuccess();

        void onError();
    }
}
