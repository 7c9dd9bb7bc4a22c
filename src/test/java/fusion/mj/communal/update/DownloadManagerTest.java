/*
 * Runs DownloadManager against a local HttpServer that serves the 20-byte APK array. For a Range
 * header the server sends the tail from the requested offset, and it records each request's Range.
 * Callback events are recorded as "key event" strings. One test walks three keys: a, which resumes
 * a partial file; b, which is paused while its /slow request is held by the semaphore gate; and c,
 * whose address fails. The manager comes from DownLoadService.getDownloadManager(), so its enabled
 * state carries from one step to the next.
 */
package fusion.mj.communal.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import fusion.SdkTest;
import fusion.mj.communal.update.engine.task.DownloadTask;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import org.junit.Test;

/** DownloadManager's keyed downloads: resume from a partial file, pause, remove and errors. */
public class DownloadManagerTest extends SdkTest {
    /**
     * 20 bytes, which is why a finished download reports 20/20.
     */
    private static final byte[] APK = "0123456789abcdefghij".getBytes(StandardCharsets.UTF_8);
    /**
     * Both lists are appended to outside the test thread, for example in the server handler, while
     * the test reads them.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * No permits at the start, so a /slow request blocks until the test calls release.
     */
    private final Semaphore gate = new Semaphore(0);

    /** A file host that honours Range and holds "/slow" until the gate opens. */
    private HttpServer host() throws Exception {
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // String.valueOf records a missing header as "null".
            ranges.add(String.valueOf(range));
            if (ex.getRequestURI().getPath().equals("/slow")) {
                gate.acquireUninterruptibly();
            }
            // The offset comes from deleting every non-digit: "bytes=5-" becomes 5, so bytes 5 to
            // 19 (15 bytes) are sent with status 206. Only the open-ended "bytes=N-" form is
            // parsed.
            byte[] part = Arrays.copyOfRange(APK, range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", "")), APK.length);
            ex.sendResponseHeaders(range == null ? 200 : 206, part.length);
            ex.getResponseBody().write(part);
            ex.close();
        });
        host.start();
        return host;
    }

    private DownloadCallback recorder(String key) {
        return new DownloadCallback() {
            public void onProgress(DownloadTask task, boolean finished) {
                events.add(key + " progress " + task.getDownloadedLength() + "/" + task.getTotalLength());
            }

            public void onStop(DownloadTask task, boolean finished) {
                events.add(key + " stop " + finished);
            }

            public void onStart(DownloadTask task) {
                events.add(key + " start");
            }

            public void onSuccess(DownloadTask task) {
                events.add(key + " success");
            }

            public void onError(DownloadTask task) {
                events.add(key + " error");
            }
        };
    }

    @Test
    public void resumesPartialFilesPausesRemovesAndReportsErrors() throws Exception {
        HttpServer host = host();
        String base = "http://127.0.0.1:" + host.getAddress().getPort();
        DownloadManager manager = DownLoadService.getDownloadManager();
        try {
            // a partial file, as a pause leaves it, resumes with a Range request and is appended to
            manager.setEnabled(true);
            assertEquals(0, manager.addTask("a", base + "/apk", "a.apk"));
            File file = new File(manager.getItem("a").filePath);
            file.getParentFile().mkdirs();
            // Five bytes already on disk, so the manager resumes at offset 5 rather than starting
            // over.
            Files.write(file.toPath(), Arrays.copyOf(APK, 5));
            manager.setCallback("a", recorder("a"));
            manager.start("a");
            await("a", () -> events.contains("a success"));
            // A single progress event of 20/20: the five bytes already on disk plus the 15
            // fetched.
            assertEquals(List.of("a start", "a progress 20/20", "a success"), events);
            // Exactly one request was made, and it asked for bytes from 5 on.
            assertEquals(List.of("bytes=5-"), ranges);
            assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
            assertEquals(file.getAbsolutePath(), manager.getSavePath("a", "a.apk"));

            // remove drops the item and its file
            manager.remove("a");
            assertNull(manager.getItem("a"));
            assertFalse(file.exists());
            assertEquals("", manager.getSavePath("a", "a.apk"));

            // a running key is reported by addTask; disabling pauses it, drops its later events and
            // keeps start from running again until enabled
            events.clear();
            // /slow blocks on the gate, so b is still running when addTask is called again.
            manager.addTask("b", base + "/slow", "b.apk");
            manager.setCallback("b", recorder("b"));
            manager.start("b");
            assertEquals(1, manager.addTask("b", base + "/slow", "b.apk"));
            manager.setEnabled(false);
            assertEquals(0, manager.addTask("b", base + "/slow", "b.apk"));
            manager.start("b");
            // Releasing the held request lets the paused task finish its I/O, which brings b's
            // file into existence.
            gate.release();
            File b = new File(manager.getItem("b").filePath);
            await("the paused task's end", b::exists);
            // Idling lets any late events arrive, so that the single stop event shows the rest
            // were dropped.
            idle(Duration.ofSeconds(1));
            assertEquals(List.of("b stop false"), events);

            // an address that fails ends in onError, and the key is free to start again
            events.clear();
            manager.setEnabled(true);
            // Port 1 on loopback, where the test expects the connection to fail.
            manager.addTask("c", "http://127.0.0.1:1/apk", "c.apk");
            manager.setCallback("c", recorder("c"));
            manager.start("c");
            await("c", () -> events.contains("c error"));
            manager.start("c");
            // Four events, start and error twice, show that the failed run released the key for a
            // new start.
            await("c again", () -> events.size() == 4);
            assertEquals(List.of("c start", "c error", "c start", "c error"), events);
        } finally {
            // Stopping in finally closes the port even when an assertion fails.
            host.stop(0);
        }
    }
}
