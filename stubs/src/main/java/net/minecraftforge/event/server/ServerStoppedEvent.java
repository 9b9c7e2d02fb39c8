// Stand-in for Forge's ServerStoppedEvent: the server has stopped.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

public record ServerStoppedEvent(MinecraftServer server) {
    public static final EventBus<ServerStoppedEvent> BUS = EventBus.create(BusGroup.DEFAULT, ServerStoppedEvent.class);
}
