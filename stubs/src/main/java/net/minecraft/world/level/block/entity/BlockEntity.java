// Stand-in for Minecraft's BlockEntity: the extra data of a block such as a chest.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
