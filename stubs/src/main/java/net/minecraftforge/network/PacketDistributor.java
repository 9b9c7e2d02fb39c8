// Stand-in for Forge's PacketDistributor: where a message goes, to one player or to the server.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public static final PlayerTarget PLAYER = new PlayerTarget();
    public static final ServerTarget SERVER = new ServerTarget();

    private PacketDistributor() {
    }

    /** A message's destination: the connection it travels on and whether it goes to the server. */
    public record PacketTarget(Connection connection, boolean toServer) {
    }

    public static final class PlayerTarget {
        public PacketTarget with(ServerPlayer player) {
            return new PacketTarget(player.connection.getConnection(), false);
        }
    }

    public static final class ServerTarget {
        public PacketTarget noArg() {
            Minecraft client = Minecraft.getInstance();
            return new PacketTarget(client == null || client.getConnection() == null ? null
                    : client.getConnection().getConnection(), true);
        }
    }
}
