// Stand-in for Minecraft's Blocks: a modest set of vanilla blocks, registered with the tags the mod reads.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    private static final List<String> ORE_TAGS =
            List.of("coal", "copper", "diamond", "emerald", "gold", "iron", "lapis", "redstone");

    public static final Block AIR = register("air", new Block(VoxelShape.EMPTY, false, false));
    public static final Block STONE = register("stone", new Block());
    public static final Block COBBLESTONE = register("cobblestone", new Block());
    public static final Block DEEPSLATE = register("deepslate", new Block());
    public static final Block GRANITE = register("granite", new Block());
    public static final Block DIORITE = register("diorite", new Block());
    public static final Block ANDESITE = register("andesite", new Block());
    public static final Block SANDSTONE = register("sandstone", new Block());
    public static final Block BEDROCK = register("bedrock", new Block());
    public static final Block OBSIDIAN = register("obsidian", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block GRASS_BLOCK = register("grass_block", new Block());
    public static final Block SAND = register("sand", new Block());
    public static final Block GRAVEL = register("gravel", new Block());
    public static final Block CLAY = register("clay", new Block());
    public static final Block GLASS = register("glass", new Block());
    public static final Block CHEST = register("chest",
            new Block(new VoxelShape(0.0625, 0, 0.0625, 0.9375, 0.875, 0.9375), true, true));
    public static final Block TORCH = register("torch",
            new Block(new VoxelShape(0.375, 0, 0.375, 0.625, 0.625, 0.625), false, false));
    public static final Block COAL_ORE = register("coal_ore", new Block());
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block());
    public static final Block IRON_ORE = register("iron_ore", new Block());
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block());
    public static final Block COPPER_ORE = register("copper_ore", new Block());
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block());
    public static final Block GOLD_ORE = register("gold_ore", new Block());
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block());
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block());
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new Block());
    public static final Block EMERALD_ORE = register("emerald_ore", new Block());
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block());
    public static final Block LAPIS_ORE = register("lapis_ore", new Block());
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block());
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block());
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block());
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", new Block());
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block());
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block());
    public static final Block OAK_LOG = register("oak_log", new Block());
    public static final Block OAK_WOOD = register("oak_wood", new Block());
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new Block());
    public static final Block STRIPPED_OAK_WOOD = register("stripped_oak_wood", new Block());
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock());
    public static final Block BIRCH_LOG = register("birch_log", new Block());
    public static final Block BIRCH_WOOD = register("birch_wood", new Block());
    public static final Block STRIPPED_BIRCH_LOG = register("stripped_birch_log", new Block());
    public static final Block STRIPPED_BIRCH_WOOD = register("stripped_birch_wood", new Block());
    public static final Block BIRCH_LEAVES = register("birch_leaves", new LeavesBlock());
    public static final Block SPRUCE_LOG = register("spruce_log", new Block());
    public static final Block SPRUCE_WOOD = register("spruce_wood", new Block());
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new Block());
    public static final Block STRIPPED_SPRUCE_WOOD = register("stripped_spruce_wood", new Block());
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new LeavesBlock());

    private Blocks() {
    }

    /** Registers a vanilla block with its item and the vanilla, c: and forge: tags that its kind carries. */
    private static Block register(String path, Block block) {
        // Tags come from the path here, whereas the game reads tag members from data-pack JSON;
        // deepslate_iron_ore, for instance, gets c:ores, forge:ores and minecraft:iron_ores.
        List<TagKey<Block>> tags = new ArrayList<>();
        if (path.endsWith("_ore") || path.equals("ancient_debris")) {
            tags.addAll(common("ores"));
            ORE_TAGS.stream().filter(ore -> path.endsWith(ore + "_ore"))
                    .forEach(ore -> tags.add(BlockTags.create(ore + "_ores")));
        } else if (path.endsWith("_log") || path.endsWith("_wood")) {
            tags.add(BlockTags.LOGS);
            tags.addAll(common("logs"));
        } else if (block instanceof LeavesBlock) {
            tags.add(BlockTags.LEAVES);
            tags.addAll(common("leaves"));
        }
        if (!path.equals("air")) {
            block.item = new Item();
        }
        @SuppressWarnings("unchecked")
        TagKey<Block>[] array = tags.toArray(TagKey[]::new);
        return BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("minecraft", path), block, array);
    }

    private static List<TagKey<Block>> common(String path) {
        return List.of(TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", path)),
                TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("forge", path)));
    }
}
