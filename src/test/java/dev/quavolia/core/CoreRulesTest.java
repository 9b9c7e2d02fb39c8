/*
 * Pure rule tests with no running game. They cover ClusterSearch limits and connectivity, tree
 * search order, TargetSearch word matching, BlockFamilies keys, ModSettings.sanitized clamping and
 * family trimming, and edge deduplication in BlockOutlineEdges. ore and target build the expected
 * Optional values for the BlockFamilies checks.
 */
package dev.quavolia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.quavolia.client.BlockOutlineEdges;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class CoreRulesTest {
    private static final GridPos ORIGIN = new GridPos(0, 0, 0);

    @Test
    void clusterSearchKeepsItsCapRadiiAndConnectivity() {
        // The arguments after the start are cap, horizontal radius, vertical radius, connectivity
        // and predicate. An endless matching line along x stops at the cap of 4.
        assertEquals(4, ClusterSearch.collect(ORIGIN, 4, 16, 16, ClusterSearch.Connectivity.FACE,
                pos -> pos.y() == 0 && pos.z() == 0).size());
        // Horizontal radius 1 and vertical radius 0 with everything matching give the 3×3 square
        // in the start's plane, which is 9 blocks.
        assertEquals(9, ClusterSearch.collect(ORIGIN, 100, 1, 0, ClusterSearch.Connectivity.FACE, pos -> true).size());
        // Horizontal radius 0 and vertical radius 2 give the column from y -2 to 2, which is 5
        // blocks.
        assertEquals(5, ClusterSearch.collect(ORIGIN, 100, 0, 2, ClusterSearch.Connectivity.FACE, pos -> true).size());

        GridPos diagonal = new GridPos(1, 1, 0);
        Set<GridPos> pair = Set.of(ORIGIN, diagonal);
        // (1,1,0) shares only an edge with the origin. FACE stops at the origin, while TOUCHING
        // reaches both blocks.
        assertEquals(List.of(ORIGIN), ClusterSearch.collect(ORIGIN, 8, 4, 4, ClusterSearch.Connectivity.FACE, pair::contains));
        assertEquals(2, ClusterSearch.collect(ORIGIN, 8, 4, 4, ClusterSearch.Connectivity.TOUCHING, pair::contains).size());
        // When the start itself fails the predicate, the result is empty rather than holding the
        // start.
        assertTrue(ClusterSearch.collect(ORIGIN, 8, 4, 4, ClusterSearch.Connectivity.FACE, pos -> false).isEmpty());
    }

    @Test
    void treeSearchClimbsTheTrunkBeforeTheWideBaseFillsTheCap() {
        GridPos top = new GridPos(0, 30, 0);
        // The tree is a 31-block trunk (y 0–30) on a 7×7 base at y 0, which adds 48 more blocks.
        // Every block above y 0 is trunk, so reaching (0,30,0) needs all 31 trunk blocks. With a
        // cap of 31 the result must be exactly the trunk and no base block.
        List<GridPos> tree = ClusterSearch.collectTree(ORIGIN, 31, 7, 64,
                pos -> pos.x() == 0 && pos.z() == 0 && pos.y() >= 0 && pos.y() <= 30
                        || pos.y() == 0 && Math.abs(pos.x()) <= 3 && Math.abs(pos.z()) <= 3);
        assertEquals(31, tree.size());
        assertTrue(tree.contains(top));
    }

    @Test
    void targetSearchMatchesEveryWordInAnyOrderAndCase() {
        String text = "minecraft:iron_ore Iron Ore minecraft:deepslate_iron_ore Deepslate Iron Ore minecraft:iron";
        // Lower-cases the query, trims it and collapses the run of spaces and tab into a single
        // space.
        assertEquals("ore iron", TargetSearch.normalize("  ORE \t iron "));
        assertTrue(TargetSearch.matches(TargetSearch.normalize("Ore IRON"), text));
        assertTrue(TargetSearch.matches("deepslate", text));
        // "gold" is absent from the text, and one missing word fails the whole query.
        assertFalse(TargetSearch.matches("iron gold", text));
        assertTrue(TargetSearch.matches("", "anything"));
    }

    @Test
    void blockFamiliesGiveStableKeys() {
        // Stripping deepslate_ and _ore leaves the shared key minecraft:iron. The nether_ prefix
        // is kept for gold and quartz.
        assertEquals(ore("minecraft:iron"), BlockFamilies.target("minecraft", "deepslate_iron_ore", false));
        assertEquals(ore("minecraft:nether_gold"), BlockFamilies.target("minecraft", "nether_gold_ore", false));
        assertEquals(ore("minecraft:nether_quartz"), BlockFamilies.target("minecraft", "nether_quartz_ore", false));
        assertEquals(ore("minecraft:ancient_debris"), BlockFamilies.target("minecraft", "ancient_debris", false));
        // With the extra true argument, a name that is not a known ore shape still becomes an ore.
        // Its key is "ore/" plus the full path.
        assertEquals(ore("mod:ore/raw_gem_block"), BlockFamilies.target("mod", "raw_gem_block", false, true));
        // stripped_ and _wood variants map to the same log family as the plain log.
        for (String wood : List.of("stripped_oak_log", "oak_wood", "stripped_oak_wood")) {
            assertEquals(target(BlockFamilies.Category.LOGS, "minecraft:oak"), BlockFamilies.target("minecraft", wood, false));
        }
        assertEquals(target(BlockFamilies.Category.LOGS, "minecraft:crimson"),
                BlockFamilies.target("minecraft", "crimson_hyphae", false));
        assertEquals(target(BlockFamilies.Category.LOGS, "minecraft:warped"),
                BlockFamilies.target("minecraft", "stripped_warped_stem", false));
        // With the third argument true, an unknown mod wood gets its whole path as the family key.
        assertEquals(target(BlockFamilies.Category.LOGS, "mod:fir_trunk"), BlockFamilies.target("mod", "fir_trunk", true));
        assertEquals(target(BlockFamilies.Category.SOIL, "minecraft:soil/grass_block"),
                BlockFamilies.target("minecraft", "grass_block", false));
        assertEquals(target(BlockFamilies.Category.STONE, "minecraft:stone/red_sandstone"),
                BlockFamilies.target("minecraft", "red_sandstone", false));
        assertEquals(target(BlockFamilies.Category.OTHER, "minecraft:block/glass"),
                BlockFamilies.target("minecraft", "glass", false));
        // A 130-character path is not copied into the key. The key is "mod:block/" followed by
        // exactly 36 characters, so its length is bounded.
        String key = BlockFamilies.target("mod", "x".repeat(130), false).orElseThrow().key();
        assertTrue(key.startsWith("mod:block/") && key.length() == "mod:block/".length() + 36, key);
    }

    @Test
    void sanitizedSettingsAreClampedAndFamiliesCleaned() {
        // The five-digit suffixes make string order match numeric order. The asserts below require
        // family_10000 to be kept and the entry at index MAX_FAMILIES to be dropped. The invalid
        // id and the null must also disappear.
        Set<String> many = new HashSet<>();
        IntStream.range(0, ModSettings.MAX_FAMILIES + 10).forEach(index -> many.add("mod:family_" + (10000 + index)));
        many.add("Not An Id");
        many.add(null);
        ModSettings low = new ModSettings(true, true, true, true, 0, 0, 0, 0, 0, 0, many, Set.of("minecraft:oak"), Set.of())
                .sanitized();
        ModSettings high = new ModSettings(true, true, true, true, 999, 999, 999, 999, 999, 999).sanitized();
        // Every count and radius given as 0 is raised to 1.
        assertEquals(List.of(1, 1, 1, 1, 1, 1), List.of(low.maxOreBlocks(), low.maxTreeLogs(), low.oreHorizontalRadius(),
                low.oreVerticalRadius(), low.treeHorizontalRadius(), low.treeVerticalRadius()));
        // With 999 everywhere, each field is clamped to its own maximum rather than to one shared
        // limit.
        assertEquals(List.of(64, 128, 16, 12, 12, 128), List.of(high.maxOreBlocks(), high.maxTreeLogs(),
                high.oreHorizontalRadius(), high.oreVerticalRadius(), high.treeHorizontalRadius(), high.treeVerticalRadius()));
        assertEquals(ModSettings.MAX_FAMILIES, low.disabledOreFamilies().size());
        assertTrue(low.disabledOreFamilies().contains("mod:family_10000"));
        assertFalse(low.disabledOreFamilies().contains("mod:family_" + (10000 + ModSettings.MAX_FAMILIES)));
        assertEquals(Set.of("minecraft:oak"), low.disabledWoodFamilies());
    }

    @Test
    void outlineEdgesOfTouchingBlocksAreCollectedOnce() {
        // One cube has 12 edges. Two cubes sharing a face have 24 edges, but the 4 on the shared
        // face are counted once, leaving 20.
        assertEquals(12, BlockOutlineEdges.collectDistinct(List.of(BlockPos.ZERO)).size());
        assertEquals(20, BlockOutlineEdges.collectDistinct(List.of(BlockPos.ZERO, BlockPos.ZERO.east())).size());
    }

    private static Optional<BlockFamilies.Target> ore(String key) {
        return target(BlockFamilies.Category.ORES, key);
    }

    private static Optional<BlockFamilies.Target> target(BlockFamilies.Category category, String key) {
        return Optional.of(new BlockFamilies.Target(category, key));
    }
}
