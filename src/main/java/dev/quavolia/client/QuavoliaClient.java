/*
 * Client entry point that routes events into the client state classes and passes outgoing messages
 * to the networking layer. tick first advances the preview logic, then opens the settings screen
 * for each press of the registered key. disconnected resets both the settings copy and the
 * preview, so nothing carries over to the next connection.
 */
package dev.quavolia.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.quavolia.Quavolia;
import dev.quavolia.core.ModSettings;
import dev.quavolia.network.QuavoliaNetworking;
import dev.quavolia.network.QuavoliaPacketData;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

public final class QuavoliaClient {
    private static KeyMapping openSettings;

    private QuavoliaClient() {
    }

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        openSettings = new KeyMapping(
                "key.quavolia.open_settings",
                InputConstants.Type.KEYBOARD,
                InputConstants.KEY_O,
                KeyMapping.Category.register(Quavolia.id("quavolia"))
        );
        event.register(openSettings);
    }

    public static void applySettings(ModSettings settings, boolean canEdit) {
        ClientSettingsState.update(settings, canEdit);
    }

    public static void applyPreview(QuavoliaPacketData.Preview preview) {
        HarvestPreviewClient.accept(preview.sequence(), preview.dimension(), preview.tree(), preview.positions());
    }

    public static void tick() {
        Minecraft client = Minecraft.getInstance();
        HarvestPreviewClient.tick(client);

        // Until registerKeyMappings has run, there is no key to poll; the preview still ticks.
        if (openSettings == null) {
            return;
        }
        // consumeClick is drained in a loop, so queued presses don't carry over to later ticks.
        // Each press while in a world opens a new settings screen, passing the screen shown at
        // that moment.
        while (openSettings.consumeClick()) {
            if (client.player != null && client.level != null) {
                client.gui.setScreen(new QuavoliaSettingsScreen(client.gui.screen()));
            }
        }
    }

    public static void disconnected() {
        ClientSettingsState.reset();
        HarvestPreviewClient.clear();
    }

    public static void sendSettings(ModSettings settings) {
        QuavoliaNetworking.sendSettings(settings);
    }

    /**
     * HarvestPreviewClient checks this before each send, and if it is false the request stays due
     * for a later tick.
     */
    public static boolean canSendPreview() {
        return QuavoliaNetworking.canSendPreview();
    }

    public static void sendPreviewRequest(int sequence, BlockPos target) {
        QuavoliaNetworking.sendPreviewRequest(sequence, target);
    }
}
