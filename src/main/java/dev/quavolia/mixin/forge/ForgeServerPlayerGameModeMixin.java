/*
 * Hooks the server game mode's destroyBlock at entry and exit to trigger cluster harvesting. Entry
 * records the position, its state before removal, the settings, sneak state and eligibility; exit
 * pops that record and, if the break succeeded and the block changed, hands it to HarvestHandler.
 * A per-thread stack pairs the nested destroyBlock calls HarvestHandler makes with their own
 * records.
 */
package dev.quavolia.mixin.forge;

import dev.quavolia.config.ConfigStore;
import dev.quavolia.core.ModSettings;
import dev.quavolia.harvest.HarvestActivationPolicy;
import dev.quavolia.harvest.HarvestHandler;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
public abstract class ForgeServerPlayerGameModeMixin {
    @Shadow @Final protected ServerPlayer player;
    @Shadow protected ServerLevel level;

    /**
     * A stack rather than one field because destroyBlock nests; the ThreadLocal is removed once
     * the stack drains, so no empty deque stays attached to the thread.
     */
    private static final ThreadLocal<Deque<BreakAttempt>> QUAVOLIA$BREAK_STACK =
            ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void quavolia$captureBreak(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        ModSettings settings = ConfigStore.current();
        boolean sneaking = this.player.isShiftKeyDown();
        // Eligibility is fixed at entry, before the break runs; isProcessing makes the cascade's
        // own breaks ineligible.
        boolean eligible = settings != null
                && (settings.veinMining() || settings.treeFelling())
                && !this.player.isCreative()
                && !this.player.isSpectator()
                && !HarvestHandler.isProcessing(this.player.getUUID())
                && HarvestActivationPolicy.allows(settings.requireSneaking(), sneaking, true);
        // Read before removal; by exit this position normally holds a different state.
        BlockState state = this.level.getBlockState(pos);
        QUAVOLIA$BREAK_STACK.get().push(new BreakAttempt(
                pos.immutable(),
                state,
                settings,
                sneaking,
                eligible
        ));
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void quavolia$processCompletedBreak(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        Deque<BreakAttempt> stack = QUAVOLIA$BREAK_STACK.get();
        if (stack.isEmpty()) {
            return;
        }
        BreakAttempt attempt = stack.pop();
        if (stack.isEmpty()) {
            QUAVOLIA$BREAK_STACK.remove();
        }
        // Skips failed breaks, removed players, players now in another level and positions whose
        // state is unchanged, where nothing was actually broken.
        if (!attempt.eligible()
                || !cir.getReturnValueZ()
                || this.player.isRemoved()
                || this.player.level() != this.level
                || this.level.getBlockState(attempt.pos()).equals(attempt.state())) {
            return;
        }
        // The captured state and settings are passed so the handler sees the block and config as
        // they were at entry.
        HarvestHandler.afterPlayerBreak(
                this.level,
                this.player,
                attempt.pos(),
                attempt.state(),
                null,
                attempt.sneakingAtBreak(),
                attempt.settings()
        );
    }

    private record BreakAttempt(
            BlockPos pos,
            BlockState state,
            ModSettings settings,
            boolean sneakingAtBreak,
            boolean eligible
    ) {
    }
}
