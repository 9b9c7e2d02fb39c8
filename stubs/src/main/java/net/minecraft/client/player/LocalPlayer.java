// Stand-in for Minecraft's LocalPlayer: the client's player. Client and integrated server share one process, so
// its movement, sneaking and game mode are those of its server player; its tick count is the client's own.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /**
     * Minecraft's client reads its mode from its own game-mode handler. Here the server player's
     * mode shows at once.
     */
    @Override
    public GameType gameMode() {
        return serverPlayer.gameMode();
    }

    @Override
    public boolean isShiftKeyDown() {
        return serverPlayer.isShiftKeyDown();
    }

    @Override
    public void setShiftKeyDown(boolean shiftKeyDown) {
        serverPlayer.setShiftKeyDown(shiftKeyDown);
    }

    @Override
    public void setPos(double x, double y, double z) {
        serverPlayer.setPos(x, y, z);
    }

    @Override
    public Vec3 position() {
        return serverPlayer.position();
    }

    @Override
    public void lookAt(Vec3 target) {
        serverPlayer.lookAt(target);
    }

    @Override
    public HitResult pick(double distance, float partialTick, boolean includeFluids) {
        return serverPlayer.pick(distance, partialTick, includeFluids);
    }
}
