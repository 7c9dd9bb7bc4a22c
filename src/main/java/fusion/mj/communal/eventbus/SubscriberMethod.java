/*
 * Holds what registration found for one annotated method: the reflected Method that the bus
 * invokes, the thread mode that postToSubscription switches on, and the key that post compares
 * with each event's key.
 */
package fusion.mj.communal.eventbus;

import java.lang.reflect.Method;

public final class SubscriberMethod {
    private Class<?> subscriberClass;
    private Method method;
    private ThreadMode threadMode;
    private String key;

    public SubscriberMethod(Class<?> subscriberClass, Method method, ThreadMode threadMode, String key) {
        this.subscriberClass = subscriberClass;
        this.method = method;
        this.threadMode = threadMode;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Method getMethod() {
        return method;
    }

    public ThreadMode getThreadMode() {
        return threadMode;
    }

    public Class<?> getSubscriberClass() {
        return subscriberClass;
    }
}
