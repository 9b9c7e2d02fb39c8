/*
 * Registers two biomesoplenty blocks, tagged as logs and leaves, so that the mod's game tests can
 * use non-vanilla wood. It then forces TestGame to load the mod and runs every registered game
 * test. The check keeps only results in the quavolia namespace, expects exactly 8 of them, and
 * treats a null value as a pass.
 */
package dev.quavolia.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.quavolia.Quavolia;
import dev.quavolia.TestGame;

import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;

import org.junit.jupiter.api.Test;

class QuavoliaGameTestsTest {
    @Test
    void everyRegisteredQuavoliaGameTestPasses() {
        // Biomes O' Plenty registers its wood with the vanilla tags.
        BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("biomesoplenty", "fir_log"), new Block(), BlockTags.LOGS);
        BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("biomesoplenty", "fir_leaves"), new LeavesBlock(),
                BlockTags.LEAVES);
        // Reading CLIENT runs TestGame's static initializer, which loads the mod before runAll
        // looks for its tests.
        Objects.requireNonNull(TestGame.CLIENT);

        Map<Identifier, String> results = GameTestRunner.runAll();
        results.keySet().removeIf(id -> !id.getNamespace().equals(Quavolia.MOD_ID));
        assertEquals(8, results.size(), "registered: " + results.keySet());
        // After dropping the passes, any entry left maps a failed test to its message.
        results.values().removeIf(Objects::isNull);
        assertEquals(Map.of(), results, "failed game tests");
    }
}
