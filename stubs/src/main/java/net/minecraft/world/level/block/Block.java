// Stand-in for Minecraft's Block: its shape, collision, block entity, item and name.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final VoxelShape shape;
    private final boolean collision;
    private final boolean blockEntity;
    private BlockState defaultState = new BlockState(this, Map.of());
    Item item;

    /** A plain full cube, as most terrain is. */
    public Block() {
        this(VoxelShape.BLOCK, true, false);
    }

    public Block(VoxelShape shape, boolean collision, boolean blockEntity) {
        this.shape = shape;
        this.collision = collision;
        this.blockEntity = blockEntity;
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Item asItem() {
        return item == null ? Items.AIR : item;
    }

    public Component getName() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    public VoxelShape shape() {
        return shape;
    }

    public boolean hasCollision() {
        return collision;
    }

    public boolean hasBlockEntity() {
        return blockEntity;
    }
}
