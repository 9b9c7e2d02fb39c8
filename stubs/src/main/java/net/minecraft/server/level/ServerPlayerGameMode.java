// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode and block breaking, with the mixin points.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.Result;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.loading.MixinInjector;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.level();
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public boolean changeGameModeForPlayer(GameType type) {
        // Only stores the mode; the game also updates the player's abilities and tells clients of
        // the change.
        boolean changed = type != gameType;
        gameType = type;
        return changed;
    }

    void setLevel(ServerLevel level) {
        this.level = level;
    }

    /** Breaks a block as the player: Forge's break event may cancel or deny it; air cannot be broken. */
    public boolean destroyBlock(BlockPos pos) {
        CallbackInfoReturnable<Boolean> head = new CallbackInfoReturnable<>("destroyBlock", true);
        MixinInjector.inject(this, "destroyBlock", "HEAD", pos, head);
        if (head.isCancelled()) {
            return head.getReturnValueZ();
        }
        boolean broken = breakBlock(pos);
        CallbackInfoReturnable<Boolean> returned = new CallbackInfoReturnable<>("destroyBlock", true, broken);
        MixinInjector.inject(this, "destroyBlock", "RETURN", pos, returned);
        return returned.getReturnValueZ();
    }

    private boolean breakBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || player.isSpectator()) {
            return false;
        }
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player, Result.DEFAULT);
        if (BlockEvent.BreakEvent.BUS.post(event) || event.getResult() == Result.DENY) {
            return false;
        }
        // Only sets air; unlike the game, no drops, tool damage or break effects happen.
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
