// Stand-in for Minecraft's BlockItemTags: tags shared by blocks and their items; only the block side is read.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockItemTags {
    public static final Pair COAL_ORES = pair("coal_ores");
    public static final Pair COPPER_ORES = pair("copper_ores");
    public static final Pair DIAMOND_ORES = pair("diamond_ores");
    public static final Pair EMERALD_ORES = pair("emerald_ores");
    public static final Pair GOLD_ORES = pair("gold_ores");
    public static final Pair IRON_ORES = pair("iron_ores");
    public static final Pair LAPIS_ORES = pair("lapis_ores");
    public static final Pair REDSTONE_ORES = pair("redstone_ores");

    private BlockItemTags() {
    }

    private static Pair pair(String path) {
        return new Pair(BlockTags.create(path));
    }

    public record Pair(TagKey<Block> block) {
    }
}
