/*
 * Serializes any object with one shared Gson instance, which is thread-safe to reuse.
 */
package fusion.mj.communal.utils.various;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String GsonToString(Object object) {
        return gson.toJson(object);
    }
}
