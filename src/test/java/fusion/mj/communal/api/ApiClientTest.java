package fusion.mj.communal.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fusion.SdkTest;
import fusion.mj.communal.bean.BaseOrderId;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

import platform.PlatformServer;

/** The server's replies: d is AES under the first 16 chars of md5(ts); a refusal keeps its code and message. */
public class ApiClientTest extends SdkTest {
    private static final String TS = "1700000000123";
    private static final String ORDER = "{\"order_id\":\"F1\",\"chmethod\":true}";

    @Test
    public void replyIsDecryptedUnlessRefusedOrUnreadable() throws Exception {
        BaseOrderId order = ApiClient.parseResult(reply(0, PlatformServer.encrypt(ORDER, key(TS))), BaseOrderId.class);
        assertEquals(0, order.getCode());
        assertEquals("F1", order.getOrder_id());
        assertTrue(order.isChapy());

        BaseOrderId refused = ApiClient.parseResult("{\"code\":7,\"msg\":\"error 7\",\"data\":null}", BaseOrderId.class);
        assertEquals(7, refused.getCode());
        assertEquals("error 7", refused.getMsg());
        assertNull(refused.getOrder_id());

        BaseOrderId unreadable = ApiClient.parseResult(reply(0, PlatformServer.encrypt(ORDER, key("1"))), BaseOrderId.class);
        assertEquals(0, unreadable.getCode());
        assertNull(unreadable.getOrder_id());
    }

    private static String reply(int code, String d) {
        return "{\"code\":" + code + ",\"msg\":\"ok\",\"data\":{\"d\":\"" + d + "\",\"ts\":\"" + TS + "\"}}";
    }

    private static String key(String ts) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(ts.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5)).substring(0, 16);
    }
}
