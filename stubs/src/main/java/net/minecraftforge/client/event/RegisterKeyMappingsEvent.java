// Stand-in for Forge's RegisterKeyMappingsEvent: a mod-bus event in which mods register their key mappings.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class RegisterKeyMappingsEvent {
    public static EventBus<RegisterKeyMappingsEvent> getBus(BusGroup group) {
        return EventBus.create(group, RegisterKeyMappingsEvent.class);
    }

    public void register(KeyMapping mapping) {
        KeyMapping.register(mapping);
    }
}
