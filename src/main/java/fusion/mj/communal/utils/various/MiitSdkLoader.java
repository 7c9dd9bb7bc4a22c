/*
 * load runs the three callers one after another on the calling thread and checks the answered flag
 * between them, so a caller that answers synchronously stops the later ones. The flag is read and
 * set under the instance monitor, which keeps a result delivered on another thread visible to
 * those checks.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;

/**
 * 通过 OAID 组件（com.dqoaid.OaidUtil）获取 oaid。组件的接口有三种写法，依次用
 * DirectOaidCaller、BoolCtorOaidCaller、BoolArgOaidCaller 去调，直到有一种给出了结果。
 * 回调只转出第一个支持的结果；三种都没给出时回调一次不支持。
 */
public class MiitSdkLoader {
    private final OaidCallback callback;
    private final ClassLoader classLoader;
    /**
     * Never reset, so it holds for the life of the loader instance.
     */
    private boolean answered;

    public MiitSdkLoader(OaidCallback callback, ClassLoader classLoader) {
        this.callback = callback;
        this.classLoader = classLoader;
    }

    public void load(Context context) {
        OaidCallback first = new OaidCallback() {
            @Override
            public void onResult(boolean isSupport, String oaid, String vaid, String aaid) {
                // Unsupported results are dropped here so that the next caller still gets a turn.
                // Only load itself reports not supported.
                if (!isSupport) {
                    return;
                }
                synchronized (MiitSdkLoader.this) {
                    if (answered) {
                        return;
                    }
                    answered = true;
                }
                // Called outside the lock, so a slow callback does not block isAnswered.
                callback.onResult(true, oaid, vaid, aaid);
            }
        };
        new DirectOaidCaller(first, classLoader).requestOaid(context);
        if (!isAnswered()) {
            new BoolCtorOaidCaller(first, classLoader).requestOaid(context);
        }
        if (!isAnswered()) {
            new BoolArgOaidCaller(first, classLoader).requestOaid(context);
        }
        if (!isAnswered()) {
            callback.onResult(false, null, null, null);
        }
    }

    private synchronized boolean isAnswered() {
        return answered;
    }

    public interface OaidCallback {
        void onResult(boolean isSupport, String oaid, String vaid, String aaid);
    }
}
