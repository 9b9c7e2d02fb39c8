// Stand-in for Forge EventBus 7's CancellableEventBus: a listener that returns true cancels the event.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public final class CancellableEventBus<T> extends EventBus<T> {
    private final List<Predicate<T>> cancellers = new CopyOnWriteArrayList<>();

    private CancellableEventBus() {
    }

    @SuppressWarnings("unchecked")
    public static <T> CancellableEventBus<T> create(BusGroup group, Class<T> type) {
        return (CancellableEventBus<T>) group.buses.computeIfAbsent(type, ignored -> new CancellableEventBus<>());
    }

    public Predicate<T> addListener(Predicate<T> listener) {
        cancellers.add(listener);
        return listener;
    }

    public void removeListener(Predicate<T> listener) {
        cancellers.remove(listener);
    }

    @Override
    public boolean post(T event) {
        // Every predicate runs before any plain consumer listener, whatever order they were added
        // in, unlike Forge, which orders both kinds together by priority.
        for (Predicate<T> canceller : cancellers) {
            if (canceller.test(event)) {
                return true;
            }
        }
        return super.post(event);
    }
}
