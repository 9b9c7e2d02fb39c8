// Stand-in for Minecraft's server: integrated (single player) or dedicated, with one level and a player list.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class MinecraftServer {
    private final boolean dedicated;
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);

    public MinecraftServer(boolean dedicated) {
        this.dedicated = dedicated;
    }

    public boolean isSingleplayer() {
        return !dedicated;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * Only advances each player's tickCount, unlike the game's tick, which also runs levels,
     * entities and networking.
     */
    public void tick() {
        playerList.getPlayers().forEach(player -> player.tickCount++);
    }

    public void stop() {
        playerList.getPlayers().stream().toList().forEach(playerList::remove);
        ServerStoppedEvent.BUS.post(new ServerStoppedEvent(this));
    }
}
