// Stand-in for Forge EventBus 7's EventBus: listeners of one event type, called in order.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus<T> {
    protected final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    protected EventBus() {
    }

    @SuppressWarnings("unchecked")
    public static <T> EventBus<T> create(BusGroup group, Class<T> type) {
        return (EventBus<T>) group.buses.computeIfAbsent(type, ignored -> new EventBus<>());
    }

    public Consumer<T> addListener(Consumer<T> listener) {
        listeners.add(listener);
        return listener;
    }

    public void removeListener(Consumer<T> listener) {
        listeners.remove(listener);
    }

    /** Calls every listener; returns whether the event was cancelled, which only a cancellable bus allows. */
    public boolean post(T event) {
        listeners.forEach(listener -> listener.accept(event));
        return false;
    }

    public T fire(T event) {
        post(event);
        return event;
    }
}
