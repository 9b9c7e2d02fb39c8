/*
 * Client-side tests run in one process with the integrated server: vein preview outlines, the
 * settings screen and the edit permission. lookAt aims the player at a block centre and ticks
 * three times so the preview can update. outlined collects the positions of the outlines in a
 * rendered frame. openSettings presses O and ticks once so the key mapping is consumed. click
 * sends a left press and release at fixed GUI coordinates.
 */
package dev.quavolia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.quavolia.TestGame;
import dev.quavolia.config.ConfigStore;
import dev.quavolia.core.ModSettings;
import dev.quavolia.network.QuavoliaPacketData;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class QuavoliaClientTest {
    private static final BlockPos ORE = new BlockPos(2, 65, 0);
    private static final BlockPos LONE = new BlockPos(0, 65, 3);

    @Test
    void previewOutlinesTheWholeVeinAndALoneOreKeepsTheVanillaHighlight() {
        ServerPlayer player = TestGame.join();
        ServerLevel level = player.level();
        List.of(ORE, ORE.east(), ORE.above(), LONE)
                .forEach(pos -> level.setBlock(pos, Blocks.IRON_ORE.defaultBlockState(), 3));
        player.setShiftKeyDown(true);

        lookAt(player, ORE);
        assertEquals(Set.of(ORE, ORE.east(), ORE.above()), outlined());
        // The answer carries request id Integer.MAX_VALUE, which matches no request the client
        // sent. The preview keeps its three positions instead of shrinking to one.
        QuavoliaClient.applyPreview(new QuavoliaPacketData.Preview(
                Integer.MAX_VALUE, Level.OVERWORLD.identifier(), false, List.of(ORE)));
        assertEquals(3, HarvestPreviewClient.positions().size(), "a stale answer is ignored");

        lookAt(player, LONE);
        assertEquals(Set.of(LONE), outlined());
        // Disconnecting must clear the preview positions.
        TestGame.CLIENT.disconnect();
        assertTrue(HarvestPreviewClient.positions().isEmpty());
    }

    @Test
    void settingsKeyOpensTheScreenAndLeftClicksEditAndApply() {
        TestGame.join();
        QuavoliaSettingsScreen screen = openSettings();
        click(screen, 367, 184);
        click(screen, 147, 262);
        click(screen, 511, 294);
        click(screen, 147, 209);
        click(screen, 303, 210);
        click(screen, 703, 399);

        assertNull(TestGame.CLIENT.gui.screen());
        ModSettings applied = ConfigStore.current();
        assertTrue(!applied.veinMining() && applied.maxOreBlocks() == 33, applied.toString());
        assertEquals(Set.of("minecraft:ancient_debris"), applied.disabledOreFamilies());
        assertEquals(applied, ClientSettingsState.settings());

        click(openSettings(), 367, 184);
        click(TestGame.CLIENT.gui.screen(), 587, 399);
        assertNull(TestGame.CLIENT.gui.screen());
        assertEquals(applied, ConfigStore.current());
    }

    @Test
    void aPlayerWhoMayNotEditChangesNothingAndCloses() {
        // The guest is never made an operator. Pressing apply must leave the settings at their
        // defaults and the packet count on the guest's connection unchanged.
        ServerPlayer guest = TestGame.join(new MinecraftServer(true), "Guest");
        int received = guest.connection.getConnection().received().size();
        QuavoliaSettingsScreen screen = openSettings();
        click(screen, 367, 184);
        click(screen, 703, 399);

        assertNull(TestGame.CLIENT.gui.screen());
        assertEquals(ModSettings.defaults(), ConfigStore.current());
        assertEquals(received, guest.connection.getConnection().received().size(), "nothing was sent");
    }

    private static void lookAt(ServerPlayer player, BlockPos pos) {
        // Adds 0.5 on each axis to aim at the block centre rather than its corner.
        player.lookAt(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
        TestGame.tick(3);
    }

    private static Set<BlockPos> outlined() {
        return TestGame.CLIENT.renderFrame().outlines().stream().map(SubmitNodeCollector.Outline::pos)
                .collect(Collectors.toSet());
    }

    private static QuavoliaSettingsScreen openSettings() {
        KeyMapping.click(InputConstants.Type.KEYBOARD.getOrCreate(InputConstants.KEY_O));
        TestGame.tick(1);
        return assertInstanceOf(QuavoliaSettingsScreen.class, TestGame.CLIENT.gui.screen());
    }

    private static void click(net.minecraft.client.gui.screens.Screen screen, double x, double y) {
        // Button 0 is the left button. Both press and release are sent, because widgets may act on
        // either.
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        screen.mouseClicked(event, false);
        screen.mouseReleased(event);
    }
}
