// Stand-in for Minecraft's ClientLevel: the client's view of the level; in one process it shows the server's blocks.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level source) {
        super(source.blocksView(), source.dimension(), true);
    }
}
