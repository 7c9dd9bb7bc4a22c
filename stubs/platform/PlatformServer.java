// Stand-in for the platform server that ServerApi, ApiClient and the checkers call (a game's server,
// not rebuilt): a small HTTP server on 127.0.0.1 for the example game and the tests. It routes on the
// query the SDK builds ("base?name&action", "base?ct=name&ac=action") and answers in the SDK's reply
// format {"code":0,"msg":..,"data":{"d":AES(content JSON),"ts":ts}} with key = the first 16 chars of
// md5(ts). It issues user and order ids, keeps every order unpaid unless a test's own call marks it
// paid, and serves plain pages for the policy, notice and H5 pay addresses.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer {
    /** The example manifest's fusion_url points at this port. */
    public static final int PORT = 38457;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/api";

    private static PlatformServer running;

    private final AtomicInteger nextUser = new AtomicInteger(100000);
    private final AtomicInteger nextOrder = new AtomicInteger(1);
    /** Server order id -> paid. */
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    private final Map<String, String> contents = new ConcurrentHashMap<>();
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();
    private final List<String> routes = new CopyOnWriteArrayList<>();
    private volatile String lastOrder;

    private PlatformServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once for this class loader and returns it. */
    public static synchronized PlatformServer start() throws IOException {
        if (running == null) {
            running = new PlatformServer();
        }
        return running;
    }

    /** Replaces the content JSON answered on a route such as "user&login" (null gives the default back). */
    public void setContent(String route, String contentJson) {
        if (contentJson == null) {
            contents.remove(route);
        } else {
            contents.put(route, contentJson);
        }
    }

    /** Makes a route answer with this code. */
    public void setCode(String route, int code) {
        codes.put(route, code);
    }

    /** Marks an order paid, as the platform's payment notice would. */
    public void markPaid(String orderId) {
        orders.put(orderId, true);
    }

    public String lastOrderId() {
        return lastOrder;
    }

    /** The routes asked for so far, in order. */
    public List<String> routes() {
        return routes;
    }

    public void reset() {
        contents.clear();
        codes.clear();
        routes.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String[] parts = (query == null ? "" : query).split("&");
        String name = parts[0];
        String action = parts.length > 1 ? parts[1] : "";
        if (name.startsWith("ct=")) {
            name = name.substring(3);
            action = action.startsWith("ac=") ? action.substring(3) : action;
        }
        String route = name + "&" + action;
        routes.add(route);
        exchange.getRequestBody().readAllBytes();
        String body;
        String type = "application/json; charset=utf-8";
        if ("page".equals(name) || "wap".equals(name)) {
            body = page(name, action);
            type = "text/html; charset=utf-8";
        } else if ("ip".equals(name)) {
            body = "{\"cip\":\"127.0.0.1\"}";
        } else {
            String content = contents.containsKey(route) ? contents.get(route) : content(name, action);
            body = reply(codes.getOrDefault(route, 0), content);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The default content of each route, as the SDK's beans read it. */
    private String content(String name, String action) {
        switch (name + "&" + action) {
            case "api_url&get_setting":
                return "{\"\":\"" + BASE + "\",\"ip_url\":\"" + BASE + "?ip&\",\"user\":\"1\","
                        + "\"notice_x\":\"" + BASE + "?page&notice\",\"notice_y\":\"" + BASE + "?page&notice\"}";
            case "api_url&get_before":
                return "{\"is_open\":1,\"is_login\":0,\"title\":\"用户协议与隐私政策\",\"desc\":\"请阅读并同意\","
                        + "\"be_privacy\":\"" + BASE + "?page&privacy\",\"be_protocol\":\"" + BASE + "?page&agreement\"}";
            case "init&":
                return "{\"isBan\":false,\"is_debug\":0}";
            case "user&login":
                String userId = String.valueOf(nextUser.incrementAndGet());
                long now = System.currentTimeMillis() / 1000;
                return "{\"user_id\":\"" + userId + "\",\"guid\":\"g" + userId + "\",\"timestamp\":\"" + now
                        + "\",\"new_sign\":\"" + md5(userId + now) + "\",\"cp_ext\":\"\",\"age\":\"18\","
                        + "\"adultStatus\":\"1\",\"isVisitors\":\"0\"}";
            case "user&forbids":
                return "{\"code\":0}";
            case "pay&make_order":
                String orderId = "F" + System.currentTimeMillis() + nextOrder.getAndIncrement();
                orders.put(orderId, false);
                lastOrder = orderId;
                return "{\"order_id\":\"" + orderId + "\",\"chmethod\":false,\"order_sign\":\"" + md5(orderId) + "\"}";
            case "order&check_h5":
                // The request's own fields travel encrypted under an emptied key, so the newest order is answered.
                String order = lastOrder;
                boolean paid = order != null && orders.get(order);
                return "{\"cp_order_id\":\"\",\"stauts\":" + paid + ",\"type\":\"h5\"}";
            default:
                // spread, restrict_package, after_login, role and log reports: nothing to show or restrict.
                return "{}";
        }
    }

    private String page(String name, String action) {
        if ("wap".equals(name)) {
            return "<html><body><h3>H5 pay</h3><button onclick=\"webView.payClick()\">Pay</button>"
                    + "<button onclick=\"webView.PayConfirm()\">Close</button></body></html>";
        }
        return "<html><body><h3>" + action + "</h3><p>" + action + " page of the platform stand-in.</p></body></html>";
    }

    /** A refusal (non-zero code) carries its message and no data. */
    private static String reply(int code, String content) {
        if (code != 0) {
            return "{\"code\":" + code + ",\"msg\":\"error " + code + "\",\"data\":null}";
        }
        String ts = String.valueOf(System.currentTimeMillis());
        String d = encrypt(content, key(ts));
        return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"d\":\"" + d + "\",\"ts\":\"" + ts + "\"}}";
    }

    /** The reply's AES key: the first 16 hex digits of md5(ts). */
    public static String key(String ts) {
        return md5(ts).substring(0, 16);
    }

    /** AES-128/ECB/PKCS5 with URL-safe Base64, as the SDK's AesUtil decrypts it. */
    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getUrlEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
