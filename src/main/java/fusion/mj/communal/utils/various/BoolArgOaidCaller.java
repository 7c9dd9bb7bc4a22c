/*
 * Asks an OAID SDK, loaded by reflection through a given ClassLoader, for the device's OAID, VAID
 * and AAID and hands them to a MiitSdkLoader.OaidCallback. The constructor checks once whether the
 * SDK class loads. requestOaid then either reports failure at once or runs initSdk, which builds
 * the SDK object, wraps the listener interface in a dynamic proxy and passes it to InitSdk. When
 * the SDK calls the proxy's OnSupport, readIds reads the three ids off the supplier argument.
 * Failures end in onResult(false, null, null, null), and the callback can be called more than once
 * for one request.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/*
 * Reads OAID, VAID and AAID through com.dqoaid.OaidUtil, loaded by reflection,
 * using its no-arg constructor and InitSdk(Context, boolean, IIdentifierListenerAAA).
 */
class BoolArgOaidCaller {
    /**
     * Tag for every debug line in this class, including those written through the static log
     * method.
     */
    public static String TAG = "fusion.mj.communal.utils.various.s";

    /**
     * The listener interface and SDK entry class, both resolved through classLoader.
     */
    String listenerClassName="com.dqoaid.IIdentifierListenerAAA";
    String sdkClassName="com.dqoaid.OaidUtil";

    /**
     * Cleared only by the constructor when OaidUtil fails to load; requestOaid then answers false
     * without calling initSdk.
     */
    private boolean sdkAvailable = true;
    /**
     * Used for every Class.forName here and as the proxy's loader, so the proxy implements the
     * same interface type InitSdk expects.
     */
    private ClassLoader classLoader;

    private MiitSdkLoader.OaidCallback linkCallback;

    public BoolArgOaidCaller(MiitSdkLoader.OaidCallback callback, ClassLoader classLoader) {
        this.classLoader = classLoader;
        linkCallback = callback;
        try {
            // With initialize set to true, OaidUtil's static initializers run here; a missing
            // class only clears sdkAvailable, so construction does not throw for it.
            Class.forName("com.dqoaid.OaidUtil", true, classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            sdkAvailable = false;
        }
    }

    /**
     * Returns InitSdk's int result, or 1008615 when a class, constructor or method is missing or a
     * reflection call fails; requestOaid treats only that value as failure. For example, if
     * IIdentifierListenerAAA does not load, listenerClass stays null and the check below returns
     * 1008615.
     */
    private int initSdk(Context context) {

        Class listenerClass;
        try {
            // A failed load does not throw here; it leaves listenerClass null so that the null
            // check below returns the failure code.
            listenerClass = Class.forName(listenerClassName, true, this.classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            listenerClass = null;
        }

        try {
            Class sdkClass = Class.forName(sdkClassName, true, this.classLoader);
            if (sdkClass == null || listenerClass == null) {
                return 1008615;
            } else {
                Object mdidSdk = null;
                Method initSdkMethod;
                 // getConstructor throws NoSuchMethodException when there is no public no-arg
                 // constructor, and that exception is caught below.
                 mdidSdk = sdkClass.getConstructor().newInstance();

                // The parameter types must match exactly: Context, primitive boolean, then the
                // listener interface.
                initSdkMethod = sdkClass.getDeclaredMethod("InitSdk", Context.class,boolean.class, listenerClass);

                Object listener = createListenerProxy(this.classLoader,context);

                if (null == listener) {
                    log(true, "not found IdentifierListener " + "InitSdk" + " function");
                    return 1008615;
                } else {
                    // The literal true fills the boolean parameter; exceptions thrown inside
                    // InitSdk arrive wrapped in InvocationTargetException and are caught below.
                    int ret = (Integer) initSdkMethod.invoke(mdidSdk, context, true,listener);
                    log(true, "call and retvalue:" + ret);
                    return ret;
                }
            }
        }
        catch (ClassNotFoundException e){ e.printStackTrace(); }
        catch (InstantiationException e){ e.printStackTrace(); }
        catch (InvocationTargetException e){ e.printStackTrace(); }
        catch (NoSuchMethodException e) { e.printStackTrace(); }
        catch ( IllegalAccessException e){ e.printStackTrace(); }

        return 1008615;
    }
    /**
     * Results arrive only through linkCallback: false at once if the SDK class is missing or
     * initSdk returns 1008615, otherwise from the proxy's OnSupport. Any other InitSdk result is
     * only logged.
     */
    public void requestOaid(Context context) {
        int ret = 0;
        if (!sdkAvailable) {
            if (linkCallback != null) {
                linkCallback.onResult(false, null, null, null);
            }
            return ;
        }
        ret = initSdk(context);
        if (ret == 1008615 && linkCallback != null) {
            linkCallback.onResult(false, null, null, null);
        }


        Log.d(TAG, "return value: " + ret);
    }


    /**
     * Loads the listener interface again and returns a proxy that implements it, or null when the
     * interface cannot be loaded.
     */
    private Object createListenerProxy(ClassLoader classLoader, Context context) {

        Class listenerClass;
        try {
            listenerClass = Class.forName(listenerClassName, true, classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            listenerClass = null;
        }
        if (listenerClass == null) {
            return null;
        }
        return Proxy.newProxyInstance(classLoader, new Class[]{listenerClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Log.d(TAG, "get This name :" + method.getName());
                if ("OnSupport".equals(method.getName())) {
                    // A null argument is reported as onResult(false, ...); nulls and Booleans are
                    // skipped, and every other argument goes to readIds as an id supplier.
                    for (Object arg : args) {
                        Log.d(TAG, "arg name :" + arg);
                        if (arg == null && linkCallback != null) {
                            linkCallback.onResult(false, null, null, null);
                        }
                        if (arg == null || "java.lang.Boolean".equals(arg.getClass().getName())) {
                            continue;
                        }
                        readIds(arg);
                    }
                    return null;
                }
                // Object's methods are answered by this handler; the proxy is equal only to itself.
                return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(this, args);
            }
        });
    }
    /**
     * Here shutDown is never called on the supplier. linkCallback gets the ids only after all three
     * getters, which must be declared on the runtime class itself, succeed, and onResult(false, ...)
     * when one of the three reflection exceptions is caught.
     */
    private void readIds( Object obj)  {
        try {
            Log.d(TAG, "name:" + obj.getClass().getName());
            Object oaid = obj.getClass().getDeclaredMethod("getOAID").invoke(obj);
            // A null getter result makes toString throw NullPointerException, which none of the
            // catch clauses below handles, so it goes back through the proxy to the SDK.
            String oaidStr = oaid.toString();
            Log.d(TAG, "oaid:" + oaidStr);

            Object vaid = obj.getClass().getDeclaredMethod("getVAID").invoke(obj);
            String vaidStr = vaid.toString();
            Log.d(TAG, "vaid:" + vaidStr);

            Object aaid = obj.getClass().getDeclaredMethod("getAAID").invoke(obj);
            String aaidStr = aaid.toString();
            Log.d(TAG, "aaid:" + aaidStr);

            if (linkCallback != null) {
                linkCallback.onResult(true, oaidStr, vaidStr, aaidStr);
            }
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if (linkCallback != null) {
            linkCallback.onResult(false, null, null, null);
        }
    }

    /**
     * Writes msg at debug level only when show is true; each call in this class passes true.
     */
    public static void log(boolean show, String msg) {
        if (show) {
            Log.d(TAG, msg);
        }
    }
}
