// Stand-in for Minecraft's Connection: the in-process link between a client and its server player.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class Connection {
    private final List<Object> received = new ArrayList<>();
    private ServerPlayer serverPlayer;
    private boolean connected = true;

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    public void setServerPlayer(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    /** The messages that reached the client end of this connection, oldest first. */
    public List<Object> received() {
        return received;
    }
}
