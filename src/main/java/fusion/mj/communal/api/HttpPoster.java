/*
 * Posts a plain, unencrypted form map through HttpHelper.requestSync; postObject parses the body
 * directly with Gson, without ApiClient's envelope decryption.
 */
package fusion.mj.communal.api;

import com.google.gson.Gson;

import fusion.mj.communal.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class HttpPoster {

    public static String postString(String url, Map<String, String> map) {
        HashMap params = new HashMap<>(map);
        return HttpHelper.getInstance().requestSync(HttpHelper.HttpMethod.POST, url, params);
    }

    public static <T> T postObject(String url, Map<String, String> map, Class<T> resultClass) {
        String serviceResult = postString(url,map);
        Gson gson = new Gson();
        return gson.fromJson(serviceResult, resultClass);
    }
}
