/*
 * Singleton registry that maps each registered object to Subscriptions found by reflecting over
 * its public methods annotated with Subscribe. post checks every stored subscription and delivers
 * the event to each one whose key matches. Delivery follows the thread mode: on the calling
 * thread, on the main thread through MainThreadPoster, or through BackgroundPoster on a shared
 * cached thread pool. A subscriber receives nothing until register has added it. unregister
 * removes its entry and sets the map to null once the map is empty, and register recreates the map
 * lazily.
 */
package fusion.mj.communal.eventbus;

import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {
    private static volatile EventBus defaultInstance;
    /**
     * Threads in this cached pool are created as needed and reused; BackgroundPoster runs its
     * drain loop here.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    ExecutorService backgroundExecutor = threadPool;
    private Map<Object, List<Subscription>> subscriptionsByListener;
    BackgroundPoster backgroundPoster = new BackgroundPoster(this);
    MainThreadPoster mainThreadPoster = new MainThreadPoster(this);

    private EventBus() {

    }


    /**
     * Double-checked locking; because defaultInstance is volatile, threads that skip the lock
     * still see a fully built instance.
     */
    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    private List<Subscription> findSubscriberMethods(Object subscriber) {
        List<Subscription> results = new ArrayList<>();
        Class<?> subscriberClass = subscriber.getClass();
        // getMethods returns only public methods, including inherited ones, so an annotated
        // non-public method is never registered.
        Method[] methods = subscriberClass.getMethods();

        //找到标记了的方法
        for (Method method : methods) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null) {
                //检查参数
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 1) {
                    throw new RuntimeException(method.getName() + "参数有且只能有一个");
                }
                // The return type must be boolean or Boolean, but invokeSubscriber ignores the
                // returned value.
                if (method.getReturnType() != Boolean.class && method.getReturnType() != boolean.class) {
                    throw new RuntimeException(method.getName() + "返回必须为boolean");
                }
                //检查参数类型
                if (!parameterTypes[0].isAssignableFrom(Event.class)) {
                    throw new RuntimeException(method.getName() + " 参数类型只能为：" + Event.class.getName());
                }
                //封装订阅方法实体
                SubscriberMethod subscriberMethod = new SubscriberMethod(subscriberClass, method, subscribe.threadMode(), subscribe.key());
                Subscription subscription = new Subscription(subscriber, subscriberMethod);
                results.add(subscription);
            }
        }

        return results;
    }

    public ExecutorService getExecutor() {
        return backgroundExecutor;
    }

    public void post(Event event) {
        // The map is read once, since a handler or another thread may unregister the last
        // subscriber and drop the field to null during delivery.
        Map<Object, List<Subscription>> listeners = subscriptionsByListener;
        if (listeners == null) {
            return;
        }
        for (List<Subscription> subscriptions : listeners.values()) {
            for (Subscription subscription : subscriptions) {
                // equals is called on the subscriber's key, so an event with a null key matches
                // nothing and does not throw.
                if (subscription.subscriberMethod.getKey().equals(event.key)) {
                    postToSubscription(subscription, event);
                }
            }
        }
    }

    public void unregister(Object subscriber) {
        if (subscriptionsByListener == null) {
            return;
        }

        // The subscriber object itself is the map key, so removal uses its own equals and
        // hashCode.
        subscriptionsByListener.remove(subscriber);

        // A null map lets post return early; the next register call builds a new map.
        if (subscriptionsByListener.size() == 0) {
            subscriptionsByListener = null;
        }
    }

    private void postToSubscription(Subscription subscription, Event event) {
        switch (subscription.subscriberMethod.getThreadMode()) {
            case POSTING:
                invokeSubscriber(subscription.subscriber, subscription.subscriberMethod, event);
                break;
            case MAIN:
                // On the main thread the handler is called inline, so a MAIN delivery posted from
                // that thread completes before post returns.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invokeSubscriber(subscription.subscriber, subscription.subscriberMethod, event);
                } else {
                    mainThreadPoster.enqueue(subscription, event);
                }
                break;
            case BACKGROUND:
                backgroundPoster.enqueue(subscription, event);
                break;
            default:
                // This branch is reached only if ThreadMode gains a constant that has no case
                // here.
                throw new IllegalStateException("Unexpected value: " + subscription.subscriberMethod.getThreadMode());
        }
    }

    /**
     * 反射调用方法
     */
    private void invokeSubscriber(Object subscriber, SubscriberMethod subscriberMethod, Event event) {
        try {
            // An exception thrown by the handler arrives wrapped in InvocationTargetException and
            // is only printed, so delivery goes on to the remaining subscriptions.
            subscriberMethod.getMethod().invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void register(Object subscriber) {
        // The map is created here on first use and again after any unregister that emptied it.
        if (subscriptionsByListener == null) {
            subscriptionsByListener = new ConcurrentHashMap<>();
        }
        // Registering the same object again leaves its existing subscription list untouched.
        if (!subscriptionsByListener.containsKey(subscriber)) {
            List<Subscription> subscriptions = findSubscriberMethods(subscriber);
            subscriptionsByListener.put(subscriber, subscriptions);
        } else {
            List<Subscription> list = subscriptionsByListener.get(subscriber);
            if (list == null) {
                List<Subscription> subscriptions = findSubscriberMethods(subscriber);
                if (subscriptions.size() > 0) {
                    subscriptionsByListener.put(subscriber, subscriptions);
                }
            }
        }
    }

    /**
     * Both posters call this method; recycling after the call returns the wrapper to the pool for
     * later posts.
     */
    public void dispatchPending(PendingPost pendingPost) {
        Subscription subscription = pendingPost.subscription;
        invokeSubscriber(subscription.subscriber, subscription.subscriberMethod, pendingPost.event);
        PendingPost.recycle(pendingPost);
    }
}
