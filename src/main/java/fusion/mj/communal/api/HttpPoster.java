package fusion.mj.communal.api;

import com.google.gson.Gson;

import fusion.mj.communal.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

public class HttpPoster {

    public static String postString(String url, Map<String, String> map) {
        HashMap params = new HashMap<>(map);
        String serviceResult = HttpHelper.getInstance().requestSync(HttpHelper.HttpMethod.POST, url, params);
        return serviceResult;
    }

    public static <T> T postObject(String url, Map<String, String> map, Class<T> requestClass) {
        String serviceResult = postString(url,map);
        Gson gson = new Gson();
        T result = gson.fromJson(serviceResult, requestClass);
        return result;
    }
}
