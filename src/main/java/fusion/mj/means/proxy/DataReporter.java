/*
 * Lazily created singleton whose report overloads take an event id, optionally with a map of
 * fields; both bodies are empty, so calls have no effect.
 */
package fusion.mj.means.proxy;

import java.util.Map;

/**
 * @Description: 上报sdk统计数据工具类
 * 单例模式
 */
public class DataReporter {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile DataReporter sInstance = null;

    private DataReporter() {
    }

    public static DataReporter getInstance() {
        if (sInstance == null) {
            synchronized (DataReporter.class) {
                if (sInstance == null) {
                    sInstance = new DataReporter();
                }
            }
        }
        return sInstance;
    }

    public void report(String eventId){

    }

    public void report(String eventId, Map<String, String> event){

    }

}
