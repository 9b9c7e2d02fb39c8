// Stand-in for Minecraft's Level: blocks kept in a map, inside the build height.
package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Identifier.fromNamespaceAndPath("minecraft", "overworld"));
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;

    protected final Map<BlockPos, BlockState> blocks;
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;

    protected Level(Map<BlockPos, BlockState> blocks, ResourceKey<Level> dimension, boolean clientSide) {
        this.blocks = blocks;
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    protected Level(ResourceKey<Level> dimension) {
        this(new ConcurrentHashMap<>(), dimension, false);
    }

    /** The block map itself, for a client level that shows this level in the same process. */
    public Map<BlockPos, BlockState> blocksView() {
        return blocks;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean hasChunkAt(BlockPos pos) {
        // Every column counts as loaded and only the build height is checked; the game's
        // hasChunkAt tests whether the chunk holding x and z is loaded.
        return pos.getY() >= MIN_Y && pos.getY() <= MAX_Y;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * The flags are ignored: no neighbour updates or client sync happen beyond the map change.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!hasChunkAt(pos)) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos.immutable());
        } else {
            blocks.put(pos.immutable(), state);
        }
        return true;
    }
}
