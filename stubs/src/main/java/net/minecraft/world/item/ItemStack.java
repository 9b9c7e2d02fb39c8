// Stand-in for Minecraft's ItemStack: an item to draw.
package net.minecraft.world.item;


/**
 * As a record, two stacks of one item are equal here, while the game's ItemStack has no value
 * equality.
 */
public record ItemStack(Item item) {
}
