/*
 * Decides which blocks a single broken block should take with it. It classifies the broken state
 * into a family through BlockFamilies and checks that family's settings switch. It then asks
 * ClusterSearch for connected positions of the same family within the configured count and radius
 * limits, and wraps them in a Plan. Ores and extra families use the face-connected search; logs
 * use collectTree and also need natural leaves near the highest log. Any unclassified, disabled or
 * rejected case yields Plan.none().
 */
package dev.quavolia.harvest;

import dev.quavolia.core.BlockFamilies;
import dev.quavolia.core.ClusterSearch;
import dev.quavolia.core.GridPos;
import dev.quavolia.core.ModSettings;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockItemTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class ClusterPlanner {
    /**
     * Convention tags under the c and forge namespaces, checked alongside the vanilla tags so
     * blocks tagged by other mods also count as ores, logs or leaves.
     */
    private static final TagKey<Block> COMMON_ORES = TagKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("c", "ores")
    );
    private static final TagKey<Block> FORGE_ORES = TagKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("forge", "ores")
    );
    private static final TagKey<Block> COMMON_LOGS = TagKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("c", "logs")
    );
    private static final TagKey<Block> FORGE_LOGS = TagKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("forge", "logs")
    );
    private static final TagKey<Block> COMMON_LEAVES = TagKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("c", "leaves")
    );
    private static final TagKey<Block> FORGE_LEAVES = TagKey.create(
            Registries.BLOCK,
            Identifier.fromNamespaceAndPath("forge", "leaves")
    );

    private ClusterPlanner() {
    }

    /**
     * The origin is made immutable so the matching lambdas compare against a fixed position even
     * if the caller passes a mutable one.
     */
    public static Plan plan(ServerLevel world, BlockPos start, BlockState originalState, ModSettings settings) {
        BlockPos origin = start.immutable();
        var family = familyKey(originalState);
        if (family.isEmpty()) {
            return Plan.none();
        }

        BlockFamilies.Target target = family.get();
        if (target.category() == BlockFamilies.Category.ORES) {
            // Ores need both the global vein-mining switch and the per-family toggle for this key.
            if (!settings.veinMining() || !settings.oreFamilyEnabled(target.key())) {
                return Plan.none();
            }
            List<GridPos> vein = ClusterSearch.collect(
                    toGrid(origin),
                    settings.maxOreBlocks(),
                    settings.oreHorizontalRadius(),
                    settings.oreVerticalRadius(),
                    ClusterSearch.Connectivity.FACE,
                    candidate -> matches(world, origin, originalState, candidate, target.key(), false)
            );
            // tree is false for veins, which only selects the feedback message in HarvestHandler.
            return new Plan(false, toBlockPositions(vein));
        }

        if (target.category() == BlockFamilies.Category.LOGS) {
            if (!settings.treeFelling() || !settings.woodFamilyEnabled(target.key())) {
                return Plan.none();
            }
            List<GridPos> tree = ClusterSearch.collectTree(
                    toGrid(origin),
                    settings.maxTreeLogs(),
                    settings.treeHorizontalRadius(),
                    settings.treeVerticalRadius(),
                    candidate -> matches(world, origin, originalState, candidate, target.key(), false)
            );
            // An empty result leaves no log to measure the canopy from, so it is rejected before
            // max() would throw.
            if (tree.isEmpty()) {
                return Plan.none();
            }
            // The highest log by y is the canopy point; for logs at y 64 to 70, leaves are
            // searched from y 69 to 86 around the y 70 log.
            GridPos canopyLog = tree.stream().max(Comparator.comparingInt(GridPos::y)).orElseThrow();
            // Without natural leaves near the top nothing is felled, so log stacks with only
            // persistent leaves, or none, stay intact.
            if (!hasNearbyNaturalLeaves(world, new BlockPos(canopyLog.x(), canopyLog.y(), canopyLog.z()))) {
                return Plan.none();
            }
            return new Plan(true, toBlockPositions(tree));
        }

        // Other families are vein-mined only when the origin is a full-collision block without a
        // block entity, and matches applies the same test to every candidate via safeSolidOnly.
        if (!settings.veinMining()
                || !settings.extraFamilyEnabled(target.key())
                || originalState.hasBlockEntity()
                || !originalState.isCollisionShapeFullBlock(world, origin)) {
            return Plan.none();
        }
        List<GridPos> cluster = ClusterSearch.collect(
                toGrid(origin),
                settings.maxOreBlocks(),
                settings.oreHorizontalRadius(),
                settings.oreVerticalRadius(),
                ClusterSearch.Connectivity.FACE,
                candidate -> matches(world, origin, originalState, candidate, target.key(), true)
        );
        return new Plan(false, toBlockPositions(cluster));
    }

    /**
     * Tests whether one search candidate belongs to expectedFamily; at the origin it uses
     * originState, since the world may no longer hold the broken block there.
     */
    private static boolean matches(
            ServerLevel world,
            BlockPos origin,
            BlockState originState,
            GridPos candidate,
            String expectedFamily,
            boolean safeSolidOnly
    ) {
        BlockPos blockPos = new BlockPos(candidate.x(), candidate.y(), candidate.z());
        BlockState state;
        if (blockPos.equals(origin)) {
            state = originState;
        } else {
            // Candidates in chunks that are not loaded are rejected rather than read, so a cluster
            // stops at loaded terrain.
            if (!world.hasChunkAt(blockPos)) {
                return false;
            }
            state = world.getBlockState(blockPos);
        }
        if (safeSolidOnly && (state.hasBlockEntity() || !state.isCollisionShapeFullBlock(world, blockPos))) {
            return false;
        }
        // Matching is by family key string alone, so different blocks that BlockFamilies maps to
        // the same key join one cluster.
        return familyKey(state).map(BlockFamilies.Target::key).filter(expectedFamily::equals).isPresent();
    }

    private static Optional<BlockFamilies.Target> familyKey(BlockState state) {
        // Passes the registry namespace and path plus the log and ore tag results to
        // BlockFamilies.target; an empty result means no harvesting.
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return BlockFamilies.target(id.getNamespace(), id.getPath(), isLog(state), isOre(state));
    }

    private static boolean isLog(BlockState state) {
        return state.is(BlockTags.LOGS)
                || state.is(COMMON_LOGS)
                || state.is(FORGE_LOGS);
    }

    private static boolean isOre(BlockState state) {
        // Any one vanilla per-metal ore tag or either convention ore tag is enough.
        return state.is(BlockItemTags.COAL_ORES.block())
                || state.is(BlockItemTags.COPPER_ORES.block())
                || state.is(BlockItemTags.DIAMOND_ORES.block())
                || state.is(BlockItemTags.EMERALD_ORES.block())
                || state.is(BlockItemTags.GOLD_ORES.block())
                || state.is(BlockItemTags.IRON_ORES.block())
                || state.is(BlockItemTags.LAPIS_ORES.block())
                || state.is(BlockItemTags.REDSTONE_ORES.block())
                || state.is(COMMON_ORES)
                || state.is(FORGE_ORES);
    }

    private static boolean isLeaves(BlockState state) {
        return state.is(BlockTags.LEAVES)
                || state.is(COMMON_LEAVES)
                || state.is(FORGE_LEAVES);
    }

    /**
     * Scans a box 9 wide, 9 deep and 18 tall, from one block below center to 16 above, up to 1458
     * positions, skipping unloaded chunks.
     */
    private static boolean hasNearbyNaturalLeaves(ServerLevel world, BlockPos center) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dy = -1; dy <= 16; dy++) {
            for (int dz = -4; dz <= 4; dz++) {
                for (int dx = -4; dx <= 4; dx++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (!world.hasChunkAt(cursor)) {
                        continue;
                    }
                    BlockState state = world.getBlockState(cursor);
                    if (!isLeaves(state)) {
                        continue;
                    }
                    // Leaves count as natural when they lack the PERSISTENT property or have it
                    // false; the first such block ends the scan with true.
                    if (!state.hasProperty(LeavesBlock.PERSISTENT) || !state.getValue(LeavesBlock.PERSISTENT)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static List<BlockPos> toBlockPositions(List<GridPos> positions) {
        return positions.stream().map(pos -> new BlockPos(pos.x(), pos.y(), pos.z())).toList();
    }

    private static GridPos toGrid(BlockPos pos) {
        return new GridPos(pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * positions is copied into an unmodifiable list, so later changes to the caller's list do not
     * reach the plan; none() is the empty result with tree false.
     */
    public record Plan(boolean tree, List<BlockPos> positions) {
        public Plan {
            positions = List.copyOf(positions);
        }

        public static Plan none() {
            return new Plan(false, List.of());
        }
    }
}
