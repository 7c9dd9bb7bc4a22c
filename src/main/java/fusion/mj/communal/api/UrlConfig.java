/*
 * Holds one shared set of server URLs read from a JSON object and turns them into request URLs.
 * loadFromJson fills eighteen string fields, and getUrlBuffer maps the index constants 0 to 17
 * onto them. appendPath and buildUrlWithQuery start from a fresh copy of the chosen URL, so
 * building never changes the stored values. Until loadFromJson succeeds, every field is an empty
 * string.
 */
package fusion.mj.communal.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从json读取的服务器url配置
 */
public class UrlConfig {
    /**
     * Created eagerly when the class loads; getInstance returns this one object, so all callers
     * share the loaded URLs.
     */
    private static UrlConfig INSTANCE = new UrlConfig();

    /**
     * Index values accepted by getUrlBuffer; each selects the field declared in the same position
     * below, e.g. URL_INDEX_1 selects userUrl and URL_INDEX_3 selects apiUrl.
     */
    public static final int URL_INDEX_0 = 0;
    public static final int URL_INDEX_1 = 1;
    public static final int URL_INDEX_2 = 2;
    public static final int URL_INDEX_3 = 3;
    public static final int URL_INDEX_4 = 4;
    public static final int URL_INDEX_5 = 5;
    public static final int URL_INDEX_6 = 6;
    public static final int URL_INDEX_7 = 7;
    public static final int URL_INDEX_8 = 8;
    public static final int URL_INDEX_9 = 9;
    public static final int URL_INDEX_10 = 10;
    public static final int URL_INDEX_11 = 11;
    public static final int URL_INDEX_12 = 12;
    public static final int URL_INDEX_13 = 13;
    public static final int URL_INDEX_14 = 14;
    public static final int URL_INDEX_15 = 15;
    public static final int URL_INDEX_16 = 16;
    public static final int URL_INDEX_17 = 17;
    public static String defaultBaseUrl = "";

    public static UrlConfig getInstance() {
        return INSTANCE;
    }

    private String urlAtIndex0 = "";
    private String userUrl = "";
    private String urlAtIndex2 = "";
    private String apiUrl = "";
    private String urlAtIndex4 = "";
    private String wapUrl = "";
    private String urlAtIndex6 = "";
    private String noticeXUrl = "";
    private String noticeYUrl = "";
    private String strategyUrl = "";
    private String giftUrl = "";
    private String hotUrl = "";
    private String vipKefuUrl = "";
    private String msgListUrl = "";
    private String couponUrl = "";
    private String ipUrl = "";
    private String pushDataUrl = "";
    private String rhOrderUrl = "";

    /**
     * 构造url并加入一些参数
     *
     * @param url     原始url
     * @param controller url参数
     * @param action url参数
     * @return StringBuffer url与各个参数的链接
     */
    public StringBuffer buildUrlWithParams(String url, String controller, String action) {
        // The '?' and '&' separators are appended even when controller or action is empty, so the
        // result always contains both; a url that already has a '?' gets a second one.
        StringBuffer sBuffer = new StringBuffer(url);
        sBuffer.append("?");
        if (!TextUtils.isEmpty(controller)) {
            sBuffer.append("");
            sBuffer.append(controller);
        }
        sBuffer.append("&");
        if (!TextUtils.isEmpty(action)) {
            sBuffer.append("");
            sBuffer.append(action);
        }
        return sBuffer;
    }

    /**
     * 用json中的配置信息初始化成员变量
     */
    public void loadFromJson(String json) {
        // Null or empty input returns early and keeps the current values. Malformed JSON throws in
        // the JSONObject constructor before any field is assigned, so the old values also stay.
        if (TextUtils.isEmpty(json)) return;
        //加载配置信息初始化url
        try {
            JSONObject jObj = new JSONObject(json);
            // optString gives an empty string for each missing key, so a valid but partial JSON
            // clears the URLs it does not mention.
            urlAtIndex0 = jObj.optString("", "");
            userUrl = jObj.optString("user", "");
            urlAtIndex2 = jObj.optString("", "");
            apiUrl = jObj.optString("", "");
            urlAtIndex4 = jObj.optString("", "");
            wapUrl = jObj.optString("", "");
            urlAtIndex6 = jObj.optString("", "");
            noticeXUrl = jObj.optString("notice_x", "");
            noticeYUrl = jObj.optString("notice_y", "");
            strategyUrl = jObj.optString("strategy", "");
            giftUrl = jObj.optString("gift", "");
            hotUrl = jObj.optString("hot", "");
            vipKefuUrl = jObj.optString("vip_kefu", "");
            msgListUrl = jObj.optString("msg_list", "");
            couponUrl = jObj.optString("coupon", "");
            ipUrl = jObj.optString("ip_url", "");
            pushDataUrl = jObj.optString("", "");
            rhOrderUrl = jObj.optString("rh_order", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给对应的url加上路径参数
     *
     * @return String 新的完整的url
     */
    public String appendPath(int index, String pathParam) {
        // A slash is added only when the base lacks a trailing one. For example, apiUrl "base/api"
        // with "login" gives "base/api/login", and "base/api/" gives the same; an unknown index
        // gives "/login".
        StringBuffer sBuffer = getUrlBuffer(index);
        if (!sBuffer.toString().endsWith("/")) sBuffer.append("/");
        sBuffer.append(pathParam);
        return sBuffer.toString();
    }

    /**
     * 给对应的url加上URL参数
     *
     * @return String 新的完整的url
     */
    public String buildUrlWithQuery(int index, String controller, String action) {
        // Delegates to buildUrlFromBase with the chosen stored URL; an unknown index starts from
        // an empty base.
        StringBuffer sBuffer = getUrlBuffer(index);
        return buildUrlFromBase(sBuffer.toString(), controller, action);
    }

    /**
     * 获取完整的URL
     */
    public String buildUrlFromBase(String url, String controller, String action) {
        StringBuffer sBuffer = buildUrlWithParams(url, controller, action);
        return sBuffer.toString();
    }

    /**
     * 根据index返回对应的StringBuffer
     *
     * @param index index
     * @return StringBuffer 对应的url的StringBuffer
     */
    public StringBuffer getUrlBuffer(int index) {
        // Returns a new buffer on each call, so appending to it leaves the stored field unchanged;
        // any index outside 0 to 17 yields an empty buffer instead of an error.
        StringBuffer urlSB = null;
        switch (index) {
            case URL_INDEX_0:
                urlSB = new StringBuffer(urlAtIndex0);
                break;
            case URL_INDEX_1:
                urlSB = new StringBuffer(userUrl);
                break;
            case URL_INDEX_2:
                urlSB = new StringBuffer(urlAtIndex2);
                break;
            case URL_INDEX_3:
                urlSB = new StringBuffer(apiUrl);
                break;
            case URL_INDEX_4:
                urlSB = new StringBuffer(urlAtIndex4);
                break;
            case URL_INDEX_5:
                urlSB = new StringBuffer(wapUrl);
                break;
            case URL_INDEX_6:
                urlSB = new StringBuffer(urlAtIndex6);
                break;
            case URL_INDEX_7:
                urlSB = new StringBuffer(noticeXUrl);
                break;
            case URL_INDEX_8:
                urlSB = new StringBuffer(noticeYUrl);
                break;
            case URL_INDEX_9:
                urlSB = new StringBuffer(strategyUrl);
                break;
            case URL_INDEX_10:
                urlSB = new StringBuffer(giftUrl);
                break;
            case URL_INDEX_11:
                urlSB = new StringBuffer(hotUrl);
                break;
            case URL_INDEX_12:
                urlSB = new StringBuffer(vipKefuUrl);
                break;
            case URL_INDEX_13:
                urlSB = new StringBuffer(msgListUrl);
                break;
            case URL_INDEX_14:
                urlSB = new StringBuffer(couponUrl);
                break;
            case URL_INDEX_15:
                urlSB = new StringBuffer(ipUrl);
                break;
            case URL_INDEX_16:
                urlSB = new StringBuffer(pushDataUrl);
                break;
            case URL_INDEX_17:
                urlSB = new StringBuffer(rhOrderUrl);
                break;
            default:
                urlSB = new StringBuffer();
                break;
        }
        return urlSB;
    }

    /**
     * true selects the notice_y URL and false the notice_x URL, both as loaded by loadFromJson.
     */
    public String getNoticeUrl(boolean differ) {
        return differ ? noticeYUrl : noticeXUrl;
    }

}
