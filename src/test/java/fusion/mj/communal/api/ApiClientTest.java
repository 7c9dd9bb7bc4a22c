/*
 * Checks the SDK's HTTP layer without a real network. parseResult decrypts a reply's d field with
 * a key derived from the reply's ts, the dispatcher caps its running calls and holds the rest
 * back, HttpUtils encodes form bodies, and SystemTrustManager refuses a certificate that signs
 * itself. HttpUtils.buildQuery and SystemTrustManager are reached by reflection, so renaming
 * either breaks these tests at run time. PlatformServer supplies the encryption and key derivation
 * used to build the replies.
 */
package fusion.mj.communal.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import fusion.SdkTest;
import fusion.mj.communal.bean.BaseOrderId;
import fusion.mj.communal.http.Call;
import fusion.mj.communal.http.Callback;
import fusion.mj.communal.http.Dispatcher;
import fusion.mj.communal.http.HttpClient;
import fusion.mj.communal.http.Request;
import fusion.mj.communal.http.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import org.junit.Test;

import platform.PlatformServer;

/** The server's replies: d is AES under the first 16 chars of md5(ts); a refusal keeps its code and message. */
public class ApiClientTest extends SdkTest {
    /**
     * Every reply built by reply() carries this ts, so key(TS) is the key that parseResult must
     * derive in order to read d.
     */
    private static final String TS = "1700000000123";
    /** A self-signed certificate (CN=a), as a server with no authority's signature shows. */
    private static final String SELF_SIGNED = "MIIBMTCB2KADAgECAgkAkxOxjRyZoPowCgYIKoZIzj0EAwIwDDEKMAgGA1UEAxMBYTAgFw0yNjEyMTYwNzI4NTFaGA8yMTI2MTEy"
            + "MjA3Mjg1MVowDDEKMAgGA1UEAxMBYTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABM4t5ftsinMSvdIwon4bZgyxx9Hru8i04eaE"
            + "qENo8l2SIEshZ/gW3neqKq3NY8faLg2i1nauz5FJU/cam+8QDrSjITAfMB0GA1UdDgQWBBTYchM2E2PjZ63/dfW07yZ9UAmAQTAK"
            + "BggqhkjOPQQDAgNIADBFAiA35RnB1vI/Tpbpy3SnzfEeT5lzPSwbnoE2eyCVew+PBgIhAKQeeOhqLLXIQMpS+cj4i/phUSvlaYFm"
            + "veD+CNdrBXj2";
    /**
     * chmethod true is read back through isChapy(), as the first test checks.
     */
    private static final String ORDER = "{\"order_id\":\"F1\",\"chmethod\":true}";

    @Test
    public void replyIsDecryptedUnlessRefusedOrUnreadable() throws Exception {
        // Encrypted under the key of the same ts the reply carries, so decryption succeeds and the
        // order fields are filled.
        BaseOrderId order = ApiClient.parseResult(reply(0, PlatformServer.encrypt(ORDER, PlatformServer.key(TS))), BaseOrderId.class);
        assertEquals(0, order.getCode());
        assertEquals("F1", order.getOrder_id());
        assertTrue(order.isChapy());

        // A non-zero code with null data keeps its code and message, and the order fields stay
        // null.
        BaseOrderId refused = ApiClient.parseResult("{\"code\":7,\"msg\":\"error 7\",\"data\":null}", BaseOrderId.class);
        assertEquals(7, refused.getCode());
        assertEquals("error 7", refused.getMsg());
        assertNull(refused.getOrder_id());

        // Encrypted under key("1") but sent with TS, so the derived key does not match.
        // parseResult still returns an object with the code and empty order fields instead of
        // throwing.
        BaseOrderId unreadable = ApiClient.parseResult(reply(0, PlatformServer.encrypt(ORDER, PlatformServer.key("1"))), BaseOrderId.class);
        assertEquals(0, unreadable.getCode());
        assertNull(unreadable.getOrder_id());
    }

    @Test
    public void clientKeepsItsLimitOfRunningCallsAndAnsweredCallsGetTheirResponse() throws Exception {
        // the pool's one thread is held, so started calls wait in its queue
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // The latch is never counted down, so the pool's only thread stays blocked until
        // shutdownNow interrupts it.
        CountDownLatch hold = new CountDownLatch(1);
        pool.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setExecutorService(pool);
        // With this dispatcher, every call the client starts is handed to the blocked pool and
        // waits in its queue.
        HttpClient client = new HttpClient.Builder().setDispatcher(dispatcher).build();
        client.setVerbose(true);
        List<String> results = new CopyOnWriteArrayList<>();
        Callback callback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                results.add("response " + response.code);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                results.add(e.getMessage());
            }
        };
        // 66 calls against a limit of 64 running calls: 64 are handed to the pool and 2 stay with
        // the dispatcher.
        for (int i = 0; i < 66; i++) {
            client.newCall(new Request(PlatformServer.BASE + "?init&", Request.RequestMethod.get)).enqueue(callback);
        }
        assertEquals(64, pool.getQueue().size());
        // one of the 64 running calls finishes: one of the two waiting calls takes its place
        pool.getQueue().poll().run();
        assertEquals(List.of("response 200"), results);
        assertEquals(64, pool.getQueue().size());
        // Interrupts the held thread so the pool can end.
        pool.shutdownNow();
    }

    @Test
    public void formBodyIsEncodedAndAServerCertificateNoAuthoritySignedIsRefused() throws Exception {
        // buildQuery is private and static, so it is made accessible and invoked with a null
        // target.
        Method query = Class.forName("fusion.mj.communal.http.HttpUtils").getDeclaredMethod("buildQuery", Map.class);
        query.setAccessible(true);
        // Form encoding: & becomes %26, = becomes %3D, a space becomes +, and é becomes its two
        // UTF-8 bytes %C3%A9.
        assertEquals("name=a%26b%3Dc+d%C3%A9", query.invoke(null, Map.of("name", "a&b=c d\u00e9")));

        Constructor<?> trust = Class.forName("fusion.mj.communal.http.SystemTrustManager").getDeclaredConstructor();
        trust.setAccessible(true);
        X509TrustManager manager = (X509TrustManager) trust.newInstance();
        // Parses the certificate from the decoded bytes of SELF_SIGNED.
        X509Certificate selfSigned = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(SELF_SIGNED)));
        // A chain of one certificate issued by itself has no authority behind it, so
        // checkServerTrusted must throw.
        assertThrows(CertificateException.class, () -> manager.checkServerTrusted(new X509Certificate[]{selfSigned}, "ECDHE_ECDSA"));
    }

    private static String reply(int code, String d) {
        // Builds a success envelope: msg is always "ok" and ts is always TS, so only code and d
        // vary.
        return "{\"code\":" + code + ",\"msg\":\"ok\",\"data\":{\"d\":\"" + d + "\",\"ts\":\"" + TS + "\"}}";
    }
}
