// Stand-in for Minecraft's BuiltInRegistries: the block registry and the game-test functions.
package net.minecraft.core.registries;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Consumer<GameTestHelper>> TEST_FUNCTION = new Registry<>(Registries.TEST_FUNCTION);
    public static final List<Registry<?>> REGISTRIES = List.of(BLOCK, TEST_FUNCTION);

    static {
        // The vanilla blocks register themselves when their class loads.
        Object air = Blocks.AIR;
    }

    private BuiltInRegistries() {
    }
}
