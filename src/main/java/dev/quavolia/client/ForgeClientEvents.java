/*
 * Hooks the client into Forge's event buses: key mappings are registered through the mod bus
 * group, and each client post-tick and each logout is forwarded to QuavoliaClient.
 * HarvestPreviewRenderer.register is then called.
 */
package dev.quavolia.client;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ForgeClientEvents {
    private ForgeClientEvents() {
    }

    public static void register() {
        RegisterKeyMappingsEvent.getBus(FMLJavaModLoadingContext.get().getModBusGroup())
                .addListener(QuavoliaClient::registerKeyMappings);
        TickEvent.ClientTickEvent.Post.BUS.addListener(event -> QuavoliaClient.tick());
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(event -> QuavoliaClient.disconnected());
        HarvestPreviewRenderer.register();
    }
}
