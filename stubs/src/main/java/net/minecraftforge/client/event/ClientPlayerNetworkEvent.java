// Stand-in for Forge's ClientPlayerNetworkEvent: the client's player is leaving the world.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ClientPlayerNetworkEvent {
    private ClientPlayerNetworkEvent() {
    }

    public record LoggingOut() {
        public static final EventBus<LoggingOut> BUS = EventBus.create(BusGroup.DEFAULT, LoggingOut.class);
    }
}
