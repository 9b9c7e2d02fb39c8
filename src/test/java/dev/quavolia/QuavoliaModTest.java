/*
 * Checks that the loaded mod chains block breaks on the server and stays out of guarded breaks.
 * Each test joins a fresh survival player with default settings through TestGame.join. It places
 * blocks around ORE, makes the player sneak and breaks ORE with player.gameMode.destroyBlock. It
 * then checks which nearby blocks became air and what the action bar said. assertNoChain re-places
 * two face-touching iron ores for each guard and checks that the neighbour survives.
 */
package dev.quavolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.quavolia.config.ConfigStore;
import dev.quavolia.core.ModSettings;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

class QuavoliaModTest {
    private static final BlockPos ORE = new BlockPos(0, 70, 0);

    @Test
    void loadedModVeinMinesFaceTouchingOresThroughTheMixin() {
        ServerPlayer player = TestGame.join();
        ServerLevel level = player.level();
        assertTrue(Files.exists(TestGame.CONFIG_DIR.resolve("quavolia.json")));
        assertTrue(ModList.getMods().stream().anyMatch(mod -> mod.getModId().equals(Quavolia.MOD_ID)));
        level.setBlock(ORE, Blocks.IRON_ORE.defaultBlockState(), 3);
        level.setBlock(ORE.east(), Blocks.DEEPSLATE_IRON_ORE.defaultBlockState(), 3);
        level.setBlock(ORE.above().south(), Blocks.IRON_ORE.defaultBlockState(), 3);
        player.setShiftKeyDown(true);

        assertTrue(player.gameMode.destroyBlock(ORE));
        assertTrue(level.getBlockState(ORE).isAir() && level.getBlockState(ORE.east()).isAir());
        assertTrue(level.getBlockState(ORE.above().south()).is(Blocks.IRON_ORE));
        // Two blocks break here but the message says 1, so the count leaves out the seed block
        // that the player broke.
        assertEquals(List.of("Harvested 1 blocks"), player.actionBarMessages());
    }

    @Test
    void survivalLogBreakFellsTheTreeAndSaysHowMany() {
        ServerPlayer player = TestGame.join();
        ServerLevel level = player.level();
        // Logs at y offsets 0, 1 and 2 with leaves on top. "Felled 2 logs" counts the two logs
        // above the seed, again without the seed.
        for (int y = 0; y < 3; y++) {
            level.setBlock(ORE.above(y), Blocks.OAK_LOG.defaultBlockState(), 3);
        }
        level.setBlock(ORE.above(3), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        player.setShiftKeyDown(true);

        assertTrue(player.gameMode.destroyBlock(ORE));
        assertTrue(level.getBlockState(ORE.above(2)).isAir());
        assertEquals(List.of("Felled 2 logs"), player.actionBarMessages());
    }

    @Test
    void guardedBreaksDoNotChain() {
        ServerPlayer player = TestGame.join();
        player.setShiftKeyDown(true);
        ModSettings defaults = ModSettings.defaults();

        // In creative mode the seed still breaks (destroyBlock returns true) but nothing chains.
        // The mode is set back to survival before the next case.
        player.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        assertNoChain(player, true);
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);

        // Lists the minecraft:iron family in the first family set, so the iron ore pair must not
        // chain.
        ConfigStore.set(new ModSettings(true, true, true, true, 12, 128, 8, 6, 7, 64,
                Set.of("minecraft:iron"), Set.of()), false);
        assertNoChain(player, true);

        // The same numbers as the previous case, with the first flag false.
        ConfigStore.set(new ModSettings(false, true, true, true, 12, 128, 8, 6, 7, 64), false);
        assertNoChain(player, true);

        ConfigStore.set(defaults, false);
        // The listener returns true for every break event, which cancels it, so even the seed
        // survives and assertNoChain expects false. The finally block removes the listener so that
        // later tests break blocks normally.
        Predicate<BlockEvent.BreakEvent> cancel = event -> true;
        BlockEvent.BreakEvent.BUS.addListener(cancel);
        try {
            assertNoChain(player, false);
        } finally {
            BlockEvent.BreakEvent.BUS.removeListener(cancel);
        }
        // None of the four guarded cases may send an action-bar message.
        assertTrue(player.actionBarMessages().isEmpty());
    }

    private static void assertNoChain(ServerPlayer player, boolean seedBreaks) {
        ServerLevel level = player.level();
        level.setBlock(ORE, Blocks.IRON_ORE.defaultBlockState(), 3);
        level.setBlock(ORE.east(), Blocks.IRON_ORE.defaultBlockState(), 3);
        assertEquals(seedBreaks, player.gameMode.destroyBlock(ORE));
        assertTrue(level.getBlockState(ORE.east()).is(Blocks.IRON_ORE));
        // Air at ORE is required only when the seed was expected to break; for a cancelled break
        // only the return value is checked.
        assertFalse(seedBreaks && !level.getBlockState(ORE).isAir());
    }
}
