// Stand-in for Minecraft's game-test runner: runs every registered test function on an empty area of a fresh level.
package net.minecraft.gametest.framework;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

public final class GameTestRunner {
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    private GameTestRunner() {
    }

    /** Each test's outcome: null when it passed, else why it failed. */
    public static Map<Identifier, String> runAll() {
        Map<Identifier, String> results = new LinkedHashMap<>();
        for (Identifier id : BuiltInRegistries.TEST_FUNCTION.keySet()) {
            Consumer<GameTestHelper> test = BuiltInRegistries.TEST_FUNCTION.getValue(id);
            GameTestHelper helper = new GameTestHelper(new MinecraftServer(false).overworld(), ORIGIN);
            String failure;
            try {
                // A single call decides the result here, while the game ticks each test until it
                // succeeds or times out.
                test.accept(helper);
                failure = helper.hasSucceeded() ? null : "did not succeed";
            } catch (RuntimeException | AssertionError exception) {
                failure = String.valueOf(exception.getMessage());
            }
            System.out.println("[game test] " + id + ": " + (failure == null ? "passed" : "failed: " + failure));
            results.put(id, failure);
        }
        return results;
    }
}
