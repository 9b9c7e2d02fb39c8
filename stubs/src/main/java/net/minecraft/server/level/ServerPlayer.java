// Stand-in for Minecraft's ServerPlayer: the server's player with its game mode, connection and messages.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final List<String> actionBar = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public GameType gameMode() {
        return gameMode.getGameModeForPlayer();
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    @Override
    public void setLevel(net.minecraft.world.level.Level level) {
        super.setLevel(level);
        gameMode.setLevel((ServerLevel) level);
    }

    public PermissionSet permissions() {
        // Any operator gets level 4 here; the game uses the level stored with that operator's
        // entry.
        return new PermissionSet(server.getPlayerList().isOp(getGameProfile()) ? 4 : 0);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        String text = message.getString();
        // Records action-bar text and prints every message to standard output instead of sending a
        // packet to the client.
        if (overlay) {
            actionBar.add(text);
        }
        System.out.println((overlay ? "[action bar] " : "[chat] ") + text);
    }

    /** The action-bar messages this player has been shown, oldest first. */
    public List<String> actionBarMessages() {
        return actionBar;
    }
}
