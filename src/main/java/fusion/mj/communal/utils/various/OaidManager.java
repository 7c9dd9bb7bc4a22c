/*
 * Obtains the device OAID once and caches it in static state. requestOaid works on a pool thread:
 * on supported devices it reads the id through IdInfoReader, and if that gives an empty value or
 * throws, it falls back to the miit loader on Android Q and later. Successful results from either
 * source pass through miitCallback to onOaidObtained, which stores the value. getInstance must be
 * called first, because it sets the context that every later step uses.
 */
package fusion.mj.communal.utils.various;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import fusion.mj.communal.device.DeviceSupport;
import fusion.mj.communal.device.IdInfoReader;

import java.util.Locale;

public class OaidManager {
    private static volatile OaidManager instance;
    /**
     * Each getInstance call overwrites this, and the fetch and store paths read it.
     */
    private static Context appContext;
    private static String oaid; // 缓存的 oaid
    private static boolean oaidReady; // 是否准备好 oaid 了
    /**
     * Unsupported results are only logged, so oaid stays unset and oaidReady stays false.
     */
    private MiitSdkLoader.OaidCallback miitCallback = new MiitSdkLoader.OaidCallback() {
        @Override
        public void onResult(boolean isSupport, String oaid, String vaid, String aaid) {
            if (isSupport) {
                Log.e("miit: ", String.format(Locale.getDefault(), "oaid:%s ", oaid));
                onOaidObtained(oaid);
            } else {
                Log.e("miit: ", "当前游戏找不到miit，或者当前手机不支持OAID");
            }
        }
    };

    public static String getOaid() {
        return oaid;
    }

    public static boolean isOaidReady() {
        return oaidReady;
    }

    private void fetchOaidFromMiit() {
        // 已有 oaid 时不再获取
        if (!TextUtils.isEmpty(oaid)) {
            // Skips miit when a value is already cached.
            return;
        }
        // 仅在 Android Q 及以上通过 miit 获取 oaid
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Loading runs asynchronously, so the log line below can print before the loader
            // starts.
            ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    new MiitSdkLoader(miitCallback, OaidClassAnchor.class.getClassLoader()).load(appContext);
                }
            });
            Log.e("f_sdk", "当前版本为androidQ,oaid初始化");
        } else {
            Log.e("f_sdk", "当前版本不为androidQ,不加载oaid");
        }

    }

    public void setOaidReady(boolean oaidReady) {
        OaidManager.oaidReady = oaidReady;
    }

    public static OaidManager getInstance(Context context) {
        // Storing the application context keeps a short-lived context such as an Activity out of
        // this static field.
        if (context instanceof Application) {
            appContext = context;
        } else {
            appContext = context.getApplicationContext();
        }
        // Double-checked locking; the volatile instance field makes the published object visible
        // to other threads.
        if (instance == null) {
            synchronized (OaidManager.class) {
                if (instance == null) {
                    instance = new OaidManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在后台线程获取 oaid，设备支持时先读取设备 id，读取不到或出错时改走 miit
     */
    public void requestOaid() {
        Log.e("f_sdk", "init: 加载oaid");
        ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // On unsupported devices neither source is tried, so oaid stays unset.
                if (DeviceSupport.isSupported(appContext)) {
                    try {
                        // The cast requires the application context to be an Application.
                        IdInfoReader.init((Application) appContext.getApplicationContext());
                        String oaid = IdInfoReader.getOaid(appContext);
                        Log.e("f_sdk", "getInfoId: " + oaid);
                        if (!TextUtils.isEmpty(oaid)) {
                            // Passes the id as both oaid and aaid, with a null vaid, so that it
                            // reaches the same storage path as a miit result.
                            miitCallback.onResult(true, oaid, null, oaid);
                        } else {
                            fetchOaidFromMiit();
                        }
                    } catch (Exception e) {
                        // Any exception from the device reader triggers the miit fallback.
                        fetchOaidFromMiit();
                        e.printStackTrace();
                    }

                }

            }
        });

    }

    public static void onOaidObtained(String oaid) {
        // Marks the id ready, then caches it in memory, in OaidStore and under the key "oaid".
        oaidReady = true;
        Log.e("miit: ", String.format(Locale.getDefault(), "oaid:%s ", oaid));
        OaidManager.oaid = oaid;
        OaidStore.getInstance(appContext).save(oaid);
        SpUtils.putString(appContext, "oaid", oaid);
    }
}
