// Stand-in for Minecraft's ServerLevel: a server's level and the players in it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public List<ServerPlayer> players() {
        return players;
    }
}
