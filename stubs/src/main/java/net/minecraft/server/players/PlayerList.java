// Stand-in for Minecraft's PlayerList: the players online, logins and logouts, and the operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(server, connection, player);
        player.level().addNewPlayer(player);
        players.add(player);
        PlayerEvent.PlayerLoggedInEvent.BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        PlayerEvent.PlayerLoggedOutEvent.BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.level().players().remove(player);
        player.setRemoved(true);
        player.connection.getConnection().disconnect();
    }

    public void op(GameProfile profile) {
        // Only stores the profile id; the game also records a permission level and resends the
        // player's commands.
        operators.add(profile.id());
    }

    public boolean isOp(GameProfile profile) {
        return operators.contains(profile.id());
    }
}
