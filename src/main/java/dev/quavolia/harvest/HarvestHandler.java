/*
 * Runs the extra breaking after a player has broken a block. The two shorter overloads fill in the
 * sneak state and current settings. The full one filters out client-side, non-server-player,
 * creative and spectator cases, gets a Plan from ClusterPlanner and destroys its positions through
 * the player's game mode. ACTIVE_PLAYERS marks the player as busy meanwhile, which the game-mode
 * hook reads to skip the nested breaks this triggers.
 */
package dev.quavolia.harvest;

import dev.quavolia.config.ConfigStore;
import dev.quavolia.core.ModSettings;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class HarvestHandler {
    /**
     * Concurrent set of players currently in a cascade; add returns false for a player already
     * present, which blocks reentry.
     */
    private static final Set<UUID> ACTIVE_PLAYERS = ConcurrentHashMap.newKeySet();

    private HarvestHandler() {
    }

    public static boolean isProcessing(UUID playerId) {
        return ACTIVE_PLAYERS.contains(playerId);
    }

    public static void afterPlayerBreak(
            Level world,
            Player player,
            BlockPos pos,
            BlockState brokenState,
            BlockEntity blockEntity
    ) {
        // Sneak state is read from the player now; a null player gives false and is then rejected
        // by the full overload's instanceof check.
        afterPlayerBreak(
                world,
                player,
                pos,
                brokenState,
                blockEntity,
                player != null && player.isShiftKeyDown()
        );
    }

    public static void afterPlayerBreak(
            Level world,
            Player player,
            BlockPos pos,
            BlockState brokenState,
            BlockEntity blockEntity,
            boolean sneakingAtBreak
    ) {
        // Uses whatever settings ConfigStore holds at call time; null settings stop the work in
        // the full overload.
        afterPlayerBreak(
                world,
                player,
                pos,
                brokenState,
                blockEntity,
                sneakingAtBreak,
                ConfigStore.current()
        );
    }

    public static void afterPlayerBreak(
            Level world,
            Player player,
            BlockPos pos,
            BlockState brokenState,
            BlockEntity blockEntity,
            boolean sneakingAtBreak,
            ModSettings settings
    ) {
        if (world.isClientSide() || !(world instanceof ServerLevel serverWorld)
                || !(player instanceof ServerPlayer serverPlayer)
                || serverPlayer.isCreative()
                || serverPlayer.isSpectator()) {
            return;
        }
        if (settings == null) {
            return;
        }
        // canHarvest is passed as true, so only the sneak requirement decides here.
        if (!HarvestActivationPolicy.allows(settings.requireSneaking(), sneakingAtBreak, true)) {
            return;
        }

        UUID playerId = serverPlayer.getUUID();
        if (!ACTIVE_PLAYERS.add(playerId)) {
            return;
        }
        // The finally clears the marker even if planning or breaking throws; otherwise the player
        // would stay blocked from every later cascade.
        try {
            BlockPos origin = pos.immutable();
            ClusterPlanner.Plan plan = ClusterPlanner.plan(serverWorld, origin, brokenState, settings);
            breakAdditional(serverPlayer, serverWorld, plan, settings);
        } finally {
            ACTIVE_PLAYERS.remove(playerId);
        }
    }

    private static void breakAdditional(
            ServerPlayer player,
            ServerLevel world,
            ClusterPlanner.Plan plan,
            ModSettings settings
    ) {
        if (plan.positions().size() <= 1) {
            return;
        }
        int broken = 0;
        // Starts at index 1, leaving the first planned position untouched; each remaining one goes
        // through destroyBlock, the call the game-mode hook intercepts, and only successes in
        // loaded chunks are counted.
        for (int index = 1; index < plan.positions().size(); index++) {
            BlockPos target = plan.positions().get(index);
            if (world.hasChunkAt(target) && player.gameMode.destroyBlock(target)) {
                broken++;
            }
        }
        // A plan of 5 positions reports at most 4 in the action-bar message, since the first is
        // never broken here.
        if (settings.actionFeedback() && broken > 0) {
            Component message = plan.tree()
                    ? Component.translatable("message.quavolia.tree_felled", broken)
                    : Component.translatable("message.quavolia.blocks_harvested", broken);
            player.sendSystemMessage(message, true);
        }
    }
}
