/*
 * Describes one HTTP request: URL, method code, timeouts, headers and form parameters. From these
 * it derives the URL-encoded body, the content type and two values taken from the URL. Headers are
 * the static defaultHeaders merged with any caller headers, and caller values win. getFormattedUrl
 * cuts the query down to the ct and ac parameters, and getSign decrypts the p parameter with a key
 * derived from ts. The charset for the body and the content type comes from getCharset, which
 * subclasses can override.
 */
package fusion.mj.communal.http;

import android.net.Uri;
import android.text.TextUtils;

import fusion.mj.communal.utils.encode.AesUtil;
import fusion.mj.communal.utils.encode.MD5Provider;
import fusion.mj.communal.utils.various.KeyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Request{

    /**
     * Milliseconds; these apply whenever a constructor without timeout arguments is used.
     */
    private final static int defaultConnectTimeout = 10000; //10s
    private final static int defaultReadTimeout = 15000; //15s

    //可自定义
    static Map<String, String> defaultHeaders = new HashMap<>();

    static {
        // The map is static and mutable. Changes to defaultHeaders affect requests created
        // afterwards, and also requests created with null headers, which hold this same map.
        defaultHeaders.put("Accept-Encoding", "gzip");
        defaultHeaders.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
    }

    /**
     * Set lazily by isSimpleMethod and isPostMethod, and never reset to false.
     */
    private boolean simpleMethod;
    private boolean postMethod;

    /**
     * Uses the default timeouts and default headers, with no params.
     */
    public Request(String url, int method) {
        this(url, method, null, null);
    }

    private int method;
    private int connectTimeout;
    private int readTimeout;
    private Map<String, String> headers;
    private Map<String, Object> params;
    private String url;
    private String tag;
    private String identifier;


    public String getFormattedUrl() {
        int queryStart = url.indexOf("?");
        if (queryStart < 0) {
            return url;
        }
        String baseUrl = url.substring(0, queryStart);
        Set<String> existingParamSet = Uri.parse(url).getQueryParameterNames();
        // If the part before '?' is empty, or Uri finds no parameter names, the original url is
        // returned.
        if (!TextUtils.isEmpty(baseUrl) && existingParamSet.size() != 0) {
            String str;
            //只保留 ct 与 ac 两个查询参数
            if (existingParamSet.contains("ct")) {
                // getQueryParameter returns the first, decoded value, and it is appended without
                // re-encoding.
                String value = Uri.parse(url).getQueryParameter("ct");
                StringBuilder append = new StringBuilder().append(baseUrl);
                // baseUrl holds no '?' at this point, so ct always gets '?'; the check matters for
                // ac, which gets '&' once ct has been appended.
                if (baseUrl.contains("?")) {
                    str = "&ct=";
                } else {
                    str = "?ct=";
                }
                baseUrl = append.append(str).append(value).toString();
            }
            if (existingParamSet.contains("ac")) {
                String value = Uri.parse(url).getQueryParameter("ac");
                StringBuilder append = new StringBuilder().append(baseUrl);
                if (baseUrl.contains("?")) {
                    str = "&ac=";
                } else {
                    str = "?ac=";
                }
                baseUrl = append.append(str).append(value).toString();
            }
            return baseUrl;
        }
        return url;
    }

    /**
     * Returns null, not an empty array, when params is null or empty.
     */
    public byte[] getBody() {
        if (params != null && params.size() > 0) {
            return encodeForm(params, this.getCharset());
        }
        return null;
    }
    /**
     * Returns the content type of the POST or PUT body.
     */
    public String getContentType() {
        // Names the same charset that getBody encodes with, since both come from getCharset.
        return "application/x-www-form-urlencoded; charset=" + this.getCharset();
    }
    public Map<String, String> getHeaders() {
        return this.headers;
    }
    public int getMethod() {
        return this.method;
    }
    public Map<String, Object> getParams() {
        return this.params;
    }
    /**
     * Returns "" unless the url has both p and ts. Otherwise ts is hashed with
     * MD5Provider.md5string, the hash is joined with itself and passed to KeyUtils.deriveKey, and
     * that key decrypts p through AesUtil.
     */
    public String getSign() {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Set<String> existingParamSet = Uri.parse(url).getQueryParameterNames();
        if (existingParamSet.size() == 0) {
            return "";
        }
        if (existingParamSet.contains("p") && existingParamSet.contains("ts")) {
            String enc = Uri.parse(url).getQueryParameter("p");
            String sign = MD5Provider.md5string(Uri.parse(url).getQueryParameter("ts"));
            return AesUtil.decrypt(enc, KeyUtils.deriveKey(sign + sign));
        }
        return "";
    }
    public int getReadTimeout() {
        return this.readTimeout;
    }
    public int getConnectTimeout() {
        return this.connectTimeout;
    }
    public String getUrl() {
        return this.url;
    }
    /**
     * True for get and post; once set, the field stays true.
     */
    public boolean isSimpleMethod() {
        if (this.method == RequestMethod.get || RequestMethod.post == this.method) {
            this.simpleMethod = true;
        }
        return this.simpleMethod;
    }
    /**
     * True only for the post method code.
     */
    public boolean isPostMethod() {
        if (RequestMethod.post == this.method) {
            this.postMethod = true;
        }
        return this.postMethod;
    }

    /**
     * Applies the 10 s connect and 15 s read defaults.
     */
    public Request(String url, int method, Map<String, String> headers, Map<String, Object> params) {
        this(defaultConnectTimeout, defaultReadTimeout, url, method, headers, params);
    }

    public Request(int connectTimeout, int readTimeout, String url, int method, Map<String, String> headers, Map<String, Object> params) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.url = url;
        this.method = method;
        this.params = params;

        // With null headers the instance holds defaultHeaders itself. Otherwise it gets a new map
        // where caller entries replace defaults of the same name, e.g. a caller Content-Type
        // replaces the default one.
        if (headers == null) {
            this.headers = defaultHeaders;
        } else {
            this.headers = new HashMap<>(defaultHeaders);
            this.headers.putAll(headers);
        }
    }


    /**
     * Encode request parameters into a form body
     */
    private byte[] encodeForm(Map<String, Object> params, String paramsEncoding) {
        // Entries with a null key or value are skipped, and every kept pair is followed by '&'.
        // For a=1 then b="x y" the body is "a=1&b=x+y&", trailing '&' included.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), paramsEncoding));
                    encodedParams.append('&');
                }
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Rethrown unchecked so getBody need not declare it; only a getCharset override that
            // names an unsupported charset can reach here.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    private final static String defaultCharset = "UTF-8";

    /**
     * Used both for encoding the body bytes and for the content-type string.
     */
    protected String getCharset() {
        //子类可重写 .etc "gb2312"之类
        return defaultCharset;
    }

    /**
     * Holds the int method codes stored in method and returned by getMethod; none is -1, and the
     * others run from get 0 to patch 7.
     */
    public @interface RequestMethod {
        int none = -1;
        int get = 0;
        int post = 1;
        int put = 2;
        int delete = 3;
        int head = 4;
        int options = 5;
        int trace = 6;
        int patch = 7;
    }
}
