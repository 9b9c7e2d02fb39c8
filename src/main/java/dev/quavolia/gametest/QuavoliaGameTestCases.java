/*
 * Game-test bodies for the cluster planner. Each builds an ore vein or a column of logs under a
 * crown, puts chosen ModSettings into ConfigStore, asks ClusterPlanner for a plan and asserts on
 * the plan's positions and tree flag. Every test that changes settings saves ConfigStore.current()
 * first and restores it in finally, so a failed assertion leaves no settings behind for later
 * tests. One test instead breaks a real log as a mock survival player while a second break
 * listener stands in for another tree-felling mod.
 */
package dev.quavolia.gametest;

import dev.quavolia.config.ConfigStore;
import dev.quavolia.core.ModSettings;
import dev.quavolia.harvest.ClusterPlanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;

/** The bodies of Quavolia's game tests; positions are relative to the test's area. */
public final class QuavoliaGameTestCases {
    private QuavoliaGameTestCases() {
    }

    /** Another mod that fells trees on the same break event. */
    @FunctionalInterface
    public interface OtherFeller {
        /**
         * Called from the test's break listener with the event's level, player, position and
         * state, before that position is recorded as seen.
         */
        void onBreak(Level world, Player player, BlockPos pos, BlockState state);
    }

    /**
     * Expects exactly three positions from the origin: the iron to the east and the deepslate iron
     * above share a face with it, while the iron at west-north only touches an edge and the ore to
     * the south is gold, not iron.
     */
    public static void veinPlannerUsesRegistryAndFaceAdjacency(GameTestHelper test) {
        BlockPos origin = BlockPos.ZERO;
        ModSettings previous = ConfigStore.current();
        try {
            ConfigStore.set(ModSettings.defaults(), false);
            test.setBlock(origin, Blocks.IRON_ORE);
            test.setBlock(origin.east(), Blocks.IRON_ORE);
            test.setBlock(origin.above(), Blocks.DEEPSLATE_IRON_ORE);
            test.setBlock(origin.west().north(), Blocks.IRON_ORE);
            test.setBlock(origin.south(), Blocks.GOLD_ORE);

            ClusterPlanner.Plan plan = plan(test, origin);
            // Compared as sets, so the order of the plan is not checked. The plan holds world
            // positions because plan() passes absolutePos, so the expected positions are converted
            // too.
            test.assertTrue(Set.copyOf(plan.positions()).equals(Set.of(
                            test.absolutePos(origin), test.absolutePos(origin.east()), test.absolutePos(origin.above()))),
                    "vein should take face-touching iron and deepslate iron only, got " + plan.positions());
            test.assertTrue(!plan.tree(), "an ore vein is not a tree plan");
            test.succeed();
        } finally {
            ConfigStore.set(previous, false);
        }
    }

    public static void treePlannerUsesLeavesFamilyAndPerActionCap(GameTestHelper test) {
        BlockPos origin = BlockPos.ZERO;
        ModSettings previous = ConfigStore.current();
        try {
            // Six logs are placed and exactly four are expected below, so the test relies on the 4
            // in these settings being the per-tree log cap.
            ConfigStore.set(new ModSettings(true, true, true, true, 12, 4, 8, 6, 7, 64), false);
            placeTree(test, origin, Blocks.OAK_LOG, 6, Blocks.OAK_LEAVES.defaultBlockState());

            ClusterPlanner.Plan plan = plan(test, origin);
            test.assertTrue(plan.tree(), "logs under natural leaves should give a tree plan");
            test.assertTrue(plan.positions().size() == 4, "tree plan should stop at maxTreeLogs, got " + plan.positions().size());
            test.assertTrue(plan.positions().get(0).equals(test.absolutePos(origin)), "the broken log comes first");
            test.succeed();
        } finally {
            ConfigStore.set(previous, false);
        }
    }

    public static void defaultTreePlanReachesTallCanopy(GameTestHelper test) {
        BlockPos origin = BlockPos.ZERO;
        ModSettings previous = ConfigStore.current();
        try {
            ConfigStore.set(ModSettings.defaults(), false);
            placeTree(test, origin, Blocks.SPRUCE_LOG, 40, Blocks.SPRUCE_LEAVES.defaultBlockState());

            ClusterPlanner.Plan plan = plan(test, origin);
            test.assertTrue(plan.tree() && plan.positions().size() == 40,
                    "default settings should plan the whole 40-log trunk, got " + plan.positions().size());
            test.succeed();
        } finally {
            ConfigStore.set(previous, false);
        }
    }

    public static void logsWithoutNaturalLeavesDoNotChain(GameTestHelper test) {
        BlockPos bare = BlockPos.ZERO;
        BlockPos built = bare.east(4);
        ModSettings previous = ConfigStore.current();
        try {
            ConfigStore.set(ModSettings.defaults(), false);
            placeTree(test, bare, Blocks.OAK_LOG, 3, Blocks.AIR.defaultBlockState());
            // PERSISTENT true is the state that leaves placed by a player have, so this column
            // looks built rather than natural.
            placeTree(test, built, Blocks.OAK_LOG, 3,
                    Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));

            test.assertTrue(plan(test, bare).positions().isEmpty(), "logs without leaves must not chain");
            test.assertTrue(plan(test, built).positions().isEmpty(), "logs under player-placed leaves must not chain");
            test.succeed();
        } finally {
            ConfigStore.set(previous, false);
        }
    }

    public static void optInTerrainIsBoundedAndProtectsSpecialBlocks(GameTestHelper test) {
        BlockPos origin = BlockPos.ZERO;
        BlockPos chest = origin.south(3);
        BlockPos torch = origin.south(5);
        ModSettings previous = ConfigStore.current();
        try {
            for (int x = 0; x < 6; x++) {
                test.setBlock(origin.east(x), Blocks.STONE);
            }
            test.setBlock(chest, Blocks.CHEST);
            test.setBlock(chest.east(), Blocks.CHEST);
            test.setBlock(torch, Blocks.TORCH);
            test.setBlock(torch.east(), Blocks.TORCH);

            ConfigStore.set(ModSettings.defaults(), false);
            test.assertTrue(plan(test, origin).positions().isEmpty(), "stone must not chain until its family is enabled");

            // Chest and torch are enabled together with stone, so the empty plans at the end show
            // that those blocks are refused for another reason than not being enabled.
            Set<String> extras = Set.of("minecraft:stone/stone", "minecraft:block/chest", "minecraft:block/torch");
            // Block cap 3 with radius 8: the planner should stop after three of the six stones.
            ConfigStore.set(new ModSettings(true, true, true, true, 3, 128, 8, 6, 7, 64,
                    Set.of(), Set.of(), extras), false);
            test.assertTrue(plan(test, origin).positions().size() == 3, "enabled stone should stop at the block cap");

            // Block cap raised to 12 and radius cut to 2: only the stones at x 0, 1 and 2 lie
            // within 2 of the origin, which gives the expected three.
            ConfigStore.set(new ModSettings(true, true, true, true, 12, 128, 2, 6, 7, 64,
                    Set.of(), Set.of(), extras), false);
            test.assertTrue(plan(test, origin).positions().size() == 3, "enabled stone should stay inside the radius");
            // The chest has a second chest east of it and both are enabled, yet the plan must stay
            // empty; the same holds for the two torches.
            test.assertTrue(plan(test, chest).positions().isEmpty(), "a block entity must never chain");
            test.assertTrue(plan(test, torch).positions().isEmpty(), "a block without a full cube must never chain");
            test.succeed();
        } finally {
            ConfigStore.set(previous, false);
        }
    }

    public static void biomesOPlentyWoodUsesDynamicBlockTagsWhenPresent(GameTestHelper test) {
        Block log = null;
        Block leaves = null;
        // Scans the whole block registry and keeps the last Biomes O' Plenty log and the last
        // leaves in registry order, so the two need not be of the same wood. A block carrying both
        // tags counts as a log.
        for (Block block : BuiltInRegistries.BLOCK) {
            if (BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("biomesoplenty")) {
                if (block.defaultBlockState().is(BlockTags.LOGS)) {
                    log = block;
                } else if (block.defaultBlockState().is(BlockTags.LEAVES)) {
                    leaves = block;
                }
            }
        }
        // Without Biomes O' Plenty loaded, the test passes without checking anything.
        if (log == null || leaves == null) {
            test.succeed();
            return;
        }
        BlockPos origin = BlockPos.ZERO;
        ModSettings previous = ConfigStore.current();
        try {
            ConfigStore.set(ModSettings.defaults(), false);
            placeTree(test, origin, log, 3, leaves.defaultBlockState());

            ClusterPlanner.Plan plan = plan(test, origin);
            test.assertTrue(plan.tree() && plan.positions().size() == 3,
                    "a tagged Biomes O' Plenty log should fell its whole tree, got " + plan.positions());
            test.succeed();
        } finally {
            ConfigStore.set(previous, false);
        }
    }

    public static void realTreeBreakCoexistsWithOtherFellers(GameTestHelper test, OtherFeller otherFeller) {
        ServerLevel world = test.getLevel();
        BlockPos origin = BlockPos.ZERO;
        List<BlockPos> seenByOther = new ArrayList<>();
        // Forwards each break event to the other feller and then records its position, so
        // seenByOther lists every break the bus delivered while the listener was attached.
        Consumer<BlockEvent.BreakEvent> other = event -> {
            otherFeller.onBreak(event.getLevel(), event.getPlayer(), event.getPos(), event.getState());
            seenByOther.add(event.getPos());
        };
        ModSettings previous = ConfigStore.current();
        // Added before the try and removed in finally, so the listener does not stay on the shared
        // bus after this test, pass or fail.
        BlockEvent.BreakEvent.BUS.addListener(other);
        try {
            ConfigStore.set(ModSettings.defaults(), false);
            placeTree(test, origin, Blocks.BIRCH_LOG, 4, Blocks.BIRCH_LEAVES.defaultBlockState());
            ServerPlayer player = test.makeMockServerPlayerInLevel();
            player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
            player.setShiftKeyDown(true);

            // The origin is broken through the player's game mode, so break events fire as they
            // would for a player breaking it by hand.
            test.assertTrue(player.gameMode.destroyBlock(test.absolutePos(origin)), "survival player should break the log");
            for (int y = 0; y < 4; y++) {
                test.assertTrue(world.getBlockState(test.absolutePos(origin.above(y))).isAir(), "every log should be felled");
            }
            test.assertTrue(world.getBlockState(test.absolutePos(origin.above(4))).is(Blocks.BIRCH_LEAVES),
                    "leaves are not part of the felled tree");
            // Four events at four distinct positions means every log was broken once, with none
            // skipped and none broken twice.
            test.assertTrue(seenByOther.size() == 4 && Set.copyOf(seenByOther).size() == 4,
                    "each log should be broken exactly once, saw " + seenByOther);
            test.succeed();
        } finally {
            BlockEvent.BreakEvent.BUS.removeListener(other);
            ConfigStore.set(previous, false);
        }
    }

    /**
     * Plans at a relative position using the world state there and the settings current at call
     * time, so callers must set ConfigStore first.
     */
    private static ClusterPlanner.Plan plan(GameTestHelper test, BlockPos relative) {
        BlockPos absolute = test.absolutePos(relative);
        return ClusterPlanner.plan(test.getLevel(), absolute, test.getLevel().getBlockState(absolute), ConfigStore.current());
    }

    /**
     * Places height logs from base upward and the crown right above them; height 3 gives logs at
     * 0, 1 and 2 and the crown at 3. The crown is always set, so passing air leaves the column
     * bare.
     */
    private static void placeTree(GameTestHelper test, BlockPos base, Block log, int height, BlockState crown) {
        for (int y = 0; y < height; y++) {
            test.setBlock(base.above(y), log);
        }
        test.setBlock(base.above(height), crown);
    }
}
