// Stand-in for Minecraft's server-side packet listener: joins a player to its connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Connection connection;

    /**
     * Ignores server, which the game's listener keeps and uses.
     */
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.player = player;
        this.connection = connection;
        connection.setServerPlayer(player);
    }

    public Connection getConnection() {
        return connection;
    }
}
