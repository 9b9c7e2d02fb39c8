// Stand-in for Minecraft's LeavesBlock: leaves, persistent when a player placed them.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LeavesBlock extends Block {
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");

    public LeavesBlock() {
        super(VoxelShape.BLOCK, true, false);
        // The game's leaves also have distance and waterlogged properties.
        registerDefaultState(new BlockState(this, Map.of(PERSISTENT, false)));
    }
}
