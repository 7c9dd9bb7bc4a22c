/*
 * Singleton that watches connectivity and calls annotated subscriber methods when the network type
 * changes. init registers, once only, a NetworkChangeCallback on API 21 and later or a
 * CONNECTIVITY_CHANGE broadcast receiver on older devices. register scans an object's public
 * methods for NetSubscribe and stores them in a map keyed by that object. dispatchNetType, called
 * by the callback or the receiver, walks the map and invokes each method whose annotated NetType
 * matches. The map is created on the first register and set back to null when the last subscriber
 * leaves.
 */
package fusion.mj.communal.net.check;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @desc ：网络变化监听者（单例模式）
 */
public class NetworkMonitor {
    /**
     * volatile lets the double-checked locking in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile NetworkMonitor instance;   //单例实例
    private NetworkBroadcastReceiver networkReceiver;   //广播接收者（低版本接收网络变化）

    /** 自定义过滤的广播接收者 action **/
    public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Guards init so the platform callback or receiver is registered at most once.
     */
    private boolean registered = false;     //初始化是否已注册
    /**
     * Maps each subscriber object to its annotated methods; null when there are no subscribers.
     */
    private Map<Object, List<NetMethodInfo>> subscribers;
    private Application application;

    private NetworkMonitor() {
    }

    /* 单例实例化 */
    public static NetworkMonitor getInstance() {
        // The first null check skips locking on the common path; the second, inside the lock,
        // stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * 查找订阅者的标志NetSubscribe注解的方法
     */
    private List<NetMethodInfo> scanAnnotatedMethods(Object subscribe) {
        List<NetMethodInfo> methodInfos = new ArrayList<>();
        Class<?> subscribeClass = subscribe.getClass();
        /*获取订阅者的所有公共方法*/
        Method[] methods = subscribeClass.getMethods();
        // getMethods returns public methods only, inherited ones included, so private or protected
        // annotated methods are never found.
        for (Method method : methods) {
            NetSubscribe annotation = method.getAnnotation(NetSubscribe.class);
            if (annotation == null) {
                continue;
            }
            /*注解不为空，判断方法参数的合法性*/
            Class<?>[] types = method.getParameterTypes();
            // An annotated method must take exactly one parameter; anything else makes
            // registration fail with a RuntimeException.
            if (types.length != 1) {
                throw new RuntimeException(method.getName() + "参数有且只能有一个");
            }
            // The parameter type must be NetType or a supertype of it, such as Object; a method
            // taking String fails here.
            if (!types[0].isAssignableFrom(NetType.class)) {
                throw new RuntimeException(method.getName() + " 参数类型只能为：" + NetType.class.getName());
            }

            methodInfos.add(new NetMethodInfo(subscribeClass, method, annotation.netType()));
        }

        return methodInfos;
    }

    /**
     * 初始化注册网络监听
     */
    public synchronized void init(Application application) {
        // The application field is replaced on every call, even when the listeners are already
        // registered.
        this.application = application;
        if (registered) {
            return;
        } else {
            /* 版本>=5.0的手机注册网络监听 */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //注册网络监听
                NetworkChangeCallback networkChangeCallback = new NetworkChangeCallback();
                NetworkRequest request = new NetworkRequest.Builder()
                        .build();
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    // From here on, NetworkChangeCallback receives the platform's network events
                    // and forwards them to dispatchNetType.
                    cm.registerNetworkCallback(request, networkChangeCallback);
                }
            } else {
                //注册网络监听
                networkReceiver = new NetworkBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(NetworkMonitor.CONNECTIVITY_CHANGE);
                application.registerReceiver(networkReceiver, intentFilter);
            }
            registered = true;
        }

    }

    /**
     * 订阅者取消注册
     */
    public void unregister(Object subscribe) {
        if (subscribers == null) {
            return;
        }
        if (!subscribers.isEmpty()) {
            subscribers.remove(subscribe);
        }
        // Once the last subscriber is removed, the map is dropped to null, so dispatchNetType
        // returns at once and the next register creates a fresh map.
        if (subscribers.size() == 0) {
            this.subscribers = null;
        }
    }

    /**
     * 获取已注册的application
     */
    public Application getApplication() {
        return application;
    }

    /**
     * 分发网络状态
     */
    public void dispatchNetType(NetType netType) {
        // Read once: this runs on the connectivity thread while the main thread may drop the field.
        Map<Object, List<NetMethodInfo>> subscribers = this.subscribers;
        if (subscribers == null) {
            return;
        }

        for (Object object : subscribers.keySet()) {
            List<NetMethodInfo> methodInfos = subscribers.get(object);
            if (methodInfos == null || methodInfos.size() == 0) {
                continue;
            }
            for (NetMethodInfo methodInfo : methodInfos) {
                // Matching follows the annotation's NetType. WIFI methods get WIFI and NONE,
                // MOBILE methods get MOBILE and NONE, NONE methods get only NONE, and AUTO methods
                // get every type. So a NONE dispatch reaches WIFI, MOBILE, NONE and AUTO
                // subscribers alike.
                switch (methodInfo.getNetType()) {
                    case WIFI:
                        if (netType == NetType.WIFI || netType == NetType.NONE) {
                            invokeSubscriber(object, methodInfo, netType);
                        }
                        break;
                    case MOBILE:
                        if (netType == NetType.MOBILE || netType == NetType.NONE) {
                            invokeSubscriber(object, methodInfo, netType);
                        }
                        break;
                    case NONE:
                        if (netType == NetType.NONE) {
                            invokeSubscriber(object, methodInfo, netType);
                        }
                        break;
                    case AUTO:
                        invokeSubscriber(object, methodInfo, netType);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 反射方法执行
     * @param object 实例对象
     * @param methodInfo 方法
     * @param netType 网络类型
     */
    private void invokeSubscriber(Object object, NetMethodInfo methodInfo, NetType netType) {
        try {
            // An exception thrown by the subscriber arrives wrapped in InvocationTargetException
            // and is only printed, so one failing subscriber does not stop the loop.
            methodInfo.getMethod().invoke(object, netType);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 订阅者注册
     */
    public void register(Object subscribe) {
        if (subscribers == null) {
            // ConcurrentHashMap lets dispatchNetType iterate on the connectivity thread while
            // register or unregister change the map.
            subscribers = new ConcurrentHashMap<>();
        }
        if (subscribers.containsKey(subscribe)) {
            List<NetMethodInfo> methodInfoList = subscribers.get(subscribe);
            if (methodInfoList == null) {
                methodInfoList = scanAnnotatedMethods(subscribe);
                if (methodInfoList.size() > 0) {
                    subscribers.put(subscribe, methodInfoList);
                }
            }
        } else {
            // An object without annotated methods is still stored, with an empty list that
            // dispatchNetType skips. Registering the same object again keeps its existing list.
            List<NetMethodInfo> subscribeAnnotatedMethods = scanAnnotatedMethods(subscribe);
            subscribers.put(subscribe, subscribeAnnotatedMethods);
        }

    }
}
