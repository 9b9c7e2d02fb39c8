// Stand-in for Forge's FMLJavaModLoadingContext: the mod being constructed and its own bus group.
package net.minecraftforge.fml.javafmlmod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.eventbus.api.bus.BusGroup;

public final class FMLJavaModLoadingContext {
    private static final Map<String, FMLJavaModLoadingContext> CONTEXTS = new ConcurrentHashMap<>();
    private static FMLJavaModLoadingContext current;

    private final BusGroup modBusGroup;

    private FMLJavaModLoadingContext(String modId) {
        this.modBusGroup = BusGroup.create(modId);
    }

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    /** Makes the given mod's context the current one, as the loader does while constructing it. */
    public static FMLJavaModLoadingContext enter(String modId) {
        current = CONTEXTS.computeIfAbsent(modId, FMLJavaModLoadingContext::new);
        return current;
    }

    public static Iterable<FMLJavaModLoadingContext> all() {
        return CONTEXTS.values();
    }

    public BusGroup getModBusGroup() {
        return modBusGroup;
    }
}
