/*
 * Asks an OAID SDK, loaded by reflection through a given ClassLoader, for the OAID, VAID and AAID
 * and passes them to a MiitSdkLoader.OaidCallback. Here the SDK object is built with a boolean
 * constructor argument of true, and InitSdk takes only the Context and the listener proxy.
 * requestOaid gates on the class check made at construction, then runs initSdk. The SDK reports
 * back through the proxy's OnSupport, and readIds reads the ids, calls shutDown on the supplier
 * and only then reports success. Every failure path reports onResult(false, null, null, null).
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/*
 * Reads OAID, VAID and AAID through com.dqoaid.OaidUtil, loaded by reflection,
 * using its OaidUtil(boolean) constructor and InitSdk(Context, IIdentifierListenerAAA).
 */
class BoolCtorOaidCaller {
    /**
     * Tag shared by all debug output of this class.
     */
    public static String TAG = "fusion.mj.communal.utils.various.r";

    String listenerClassName="com.dqoaid.IIdentifierListenerAAA";
    String sdkClassName="com.dqoaid.OaidUtil";

    /**
     * Set false only by the constructor when OaidUtil cannot be loaded; requestOaid then reports
     * failure at once.
     */
    private boolean sdkAvailable = true;
    private ClassLoader classLoader;

    private MiitSdkLoader.OaidCallback linkCallback;

    public BoolCtorOaidCaller(MiitSdkLoader.OaidCallback callback, ClassLoader classLoader) {
        this.classLoader = classLoader;
        linkCallback = callback;
        try {
            // Loads and initializes OaidUtil once, only to learn whether it exists; initSdk loads
            // it again through the same loader.
            Class.forName("com.dqoaid.OaidUtil", true, classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            sdkAvailable = false;
        }
    }

    /**
     * Returns InitSdk's int result, or 1008615 when any lookup or reflective call fails;
     * requestOaid reports failure only for that exact value.
     */
    private int initSdk(Context context) {

        Class listenerClass;
        try {
            // A missing interface is not thrown on; listenerClass stays null and the check below
            // returns 1008615.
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
                // Looks up the public constructor that takes a single primitive boolean; if it is
                // absent, NoSuchMethodException is caught below and the method returns 1008615.
                Constructor constructor = sdkClass.getConstructor(boolean.class);

                if (constructor == null) {
                    log(true, "not found MdidSdk Constructor");
                    return 1008615;
                }
                // true is boxed into newInstance's argument array and unboxed to the primitive
                // parameter.
                mdidSdk = constructor.newInstance(true);


                if (mdidSdk == null) {
                    log(true, "Create MdidSdk Instance failed");
                    return 1008615;
                }
                // Only two parameters here, Context and the listener interface, because the
                // boolean went to the constructor.
                initSdkMethod = sdkClass.getDeclaredMethod("InitSdk", Context.class, listenerClass);

                if (null == initSdkMethod) {
                    log(true, "not found MdidSdk " + "InitSdk" + " function");
                    return 1008615;
                } else {

                    Object listener = createListenerProxy(this.classLoader,context);

                    if (null == listener) {
                        log(true, "not found IdentifierListener " + "InitSdk" + " function");
                        return 1008615;
                    } else {
                        // The Integer result is unboxed; an exception thrown inside InitSdk
                        // arrives as InvocationTargetException and ends in 1008615.
                        int ret = (Integer) initSdkMethod.invoke(mdidSdk, context, listener);
                        log(true, "call and retvalue:" + ret);
                        return ret;
                    }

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
     * The callback gets false at once when OaidUtil was missing at construction or initSdk returns
     * 1008615; any other result means the answer comes later through OnSupport.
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
     * Returns a dynamic proxy for the listener interface, defined in the same loader, or null if
     * the interface cannot be loaded.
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
                    // skipped, and each other argument is handed to readIds as an id supplier.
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
     * getDeclaredMethod finds only methods declared on the runtime class itself, so inherited
     * getters are not found. linkCallback gets the ids only after all three getters and shutDown
     * succeed, and onResult(false, ...) when one of the three reflection exceptions is caught;
     * anything else goes back to the proxy's caller.
     */
    private void readIds( Object obj)  {
        try {
            Log.d(TAG, "name:" + obj.getClass().getName());
            Object oaid = obj.getClass().getDeclaredMethod("getOAID").invoke(obj);
            // A getter returning null makes toString throw NullPointerException, which is not
            // among the caught types below.
            String oaidStr = oaid.toString();
            Log.d(TAG, "oaid:" + oaidStr);

            Object vaid = obj.getClass().getDeclaredMethod("getVAID").invoke(obj);
            String vaidStr = vaid.toString();
            Log.d(TAG, "vaid:" + vaidStr);

            Object aaid = obj.getClass().getDeclaredMethod("getAAID").invoke(obj);
            String aaidStr = aaid.toString();
            Log.d(TAG, "aaid:" + aaidStr);

            // Runs after all three ids are read and before the callback; if it fails, the callback
            // gets false and the ids already read are dropped.
            obj.getClass().getDeclaredMethod("shutDown").invoke(obj);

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
     * Writes msg at debug level under TAG only when show is true.
     */
    public static void log(boolean show, String msg) {
        if (show) {
            Log.d(TAG, msg);
        }
    }
}
