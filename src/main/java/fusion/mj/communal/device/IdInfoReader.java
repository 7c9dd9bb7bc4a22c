/*
 * Looks up the vendor ID provider class by reflection once, then calls its getOAID method on each
 * getOaid request.
 */
package fusion.mj.communal.device;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 直接向厂商系统读取 OAID（小米系统的 IdProvider）。找不到厂商服务时 getOaid 返回 null，
 * 调用方再改走 MiitSdkLoader。
 */
public class IdInfoReader {
    private static Object idProvider;
    private static Method getOaidMethod;

    public static void init(Application application) {
        // Returns early only after a successful lookup; a failed one leaves the method null, so a
        // later init tries again.
        if (getOaidMethod != null) {
            return;
        }
        try {
            Class<?> cls = Class.forName("com.android.id.impl.IdProviderImpl");
            idProvider = cls.newInstance();
            getOaidMethod = cls.getMethod("getOAID", Context.class);
        } catch (Exception e) {
            Log.e("f_sdk", "没有厂商 OAID 服务");
        }
    }

    /**
     * 未 init 或读取失败时返回 null
     */
    public static String getOaid(Context context) {
        if (getOaidMethod == null) {
            return null;
        }
        try {
            // Any invocation error, including a non-String result, comes back as null.
            return (String) getOaidMethod.invoke(idProvider, context);
        } catch (Exception e) {
            return null;
        }
    }
}
