// Stand-in for Forge EventBus 7's BusGroup: a named group of event buses, one bus per event type.
package net.minecraftforge.eventbus.api.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BusGroup {
    public static final BusGroup DEFAULT = create("default");

    private final String name;
    final Map<Class<?>, EventBus<?>> buses = new ConcurrentHashMap<>();

    private BusGroup(String name) {
        this.name = name;
    }

    public static BusGroup create(String name) {
        return new BusGroup(name);
    }

    public String name() {
        return name;
    }
}
