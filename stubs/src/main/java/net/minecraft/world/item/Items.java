// Stand-in for Minecraft's Items: the items that the mod shows.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = new Item();
    public static final Item STONE = Blocks.STONE.asItem();
    public static final Item OAK_LOG = Blocks.OAK_LOG.asItem();
    public static final Item IRON_PICKAXE = new Item();
    public static final Item SHIELD = new Item();
    public static final Item BELL = new Item();

    private Items() {
    }
}
