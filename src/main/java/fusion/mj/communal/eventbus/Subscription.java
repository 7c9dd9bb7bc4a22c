/*
 * Pairs a subscriber object with one of its annotated methods. SubscriberMethod does not override
 * equals, so two Subscriptions are equal only when they share the same SubscriberMethod instance
 * and equal subscribers.
 */
package fusion.mj.communal.eventbus;

import java.util.Objects;

final class Subscription {
    final Object subscriber;
    final SubscriberMethod subscriberMethod;

    public Subscription(Object subscriber, SubscriberMethod subscriberMethod) {
        this.subscriber = subscriber;
        this.subscriberMethod = subscriberMethod;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o != null && Subscription.class == o.getClass()) {
            Subscription other = (Subscription) o;
            return Objects.equals(subscriber, other.subscriber) && Objects.equals(subscriberMethod, other.subscriberMethod);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(subscriber, subscriberMethod);
    }
}
