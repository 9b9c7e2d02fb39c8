/*
 * Runs the client side of the harvest preview. Each tick it finds the aimed block and decides
 * whether a preview applies. It throttles requests tagged with a rising sequence number and
 * accepts only the reply matching the latest request. Any change of target, dimension, settings,
 * sneaking or eligibility clears the shown positions and bumps the sequence, so late replies for
 * the old context are dropped. All members share this static state.
 */
package dev.quavolia.client;

import dev.quavolia.core.ModSettings;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class HarvestPreviewClient {
    /**
     * An eligible target is re-requested after this many ticks even with no change; for example, a
     * send at tick 100 makes another due at tick 110.
     */
    private static final int REFRESH_INTERVAL_TICKS = 10;
    /**
     * Minimum gap between sends, so quick target changes send at most one request per two ticks.
     */
    private static final int REQUEST_INTERVAL_TICKS = 2;
    private static List<BlockPos> positions = List.of();
    private static boolean tree;
    private static int sequence;
    /**
     * -1 means no reply is awaited, and accept rejects everything then; sent sequence numbers
     * start at 1.
     */
    private static int inFlightSequence = -1;
    private static BlockPos desiredTarget;
    private static Identifier desiredDimension;
    private static ModSettings observedSettings;
    private static boolean observedSneaking;
    private static boolean desiredEligible;
    private static boolean requestDue;
    /**
     * These start far in the past so that the first eligible tick passes both interval checks.
     */
    private static int lastRequestTick = -1000;
    private static int lastSentTick = -1000;

    private HarvestPreviewClient() {
    }

    public static void tick(Minecraft client) {
        LocalPlayer player = client.player;
        // With no player or level, an open screen, or settings not yet received, all preview state
        // is dropped.
        if (player == null || client.level == null || client.gui.screen() != null || !ClientSettingsState.synced()) {
            deactivate();
            return;
        }
        BlockPos target = client.hitResult instanceof BlockHitResult blockHit && blockHit.getType() == HitResult.Type.BLOCK
                ? blockHit.getBlockPos().immutable()
                : null;
        // Aiming at air counts as having no target.
        if (target != null && client.level.getBlockState(target).isAir()) {
            target = null;
        }
        ModSettings settings = ClientSettingsState.settings();
        boolean sneaking = player.isShiftKeyDown();
        boolean eligible = target != null
                && (!settings.requireSneaking() || sneaking)
                && !player.isCreative()
                && !player.isSpectator();
        Identifier dimension = client.level.dimension().identifier();
        // Comparing against the stored values detects any change since the last tick; on the first
        // tick after deactivate the stored values are null, so an existing target always counts as
        // a change.
        boolean contextChanged = !Objects.equals(target, desiredTarget)
                || !Objects.equals(dimension, desiredDimension)
                || !Objects.equals(settings, observedSettings)
                || sneaking != observedSneaking
                || eligible != desiredEligible;

        if (contextChanged) {
            desiredTarget = target;
            desiredDimension = dimension;
            observedSettings = settings;
            observedSneaking = sneaking;
            desiredEligible = eligible;
            invalidateResponse();
            positions = List.of();
            tree = false;
            // A fresh eligible context asks for a preview at once, still subject to the send gap.
            requestDue = eligible;
        }
        if (!eligible) {
            return;
        }

        if (player.tickCount - lastRequestTick >= REFRESH_INTERVAL_TICKS) {
            requestDue = true;
        }
        if (requestDue
                && player.tickCount - lastSentTick >= REQUEST_INTERVAL_TICKS
                && QuavoliaClient.canSendPreview()) {
            // The in-flight number is recorded before sending, so only this request's reply can
            // match in accept.
            int nextSequence = ++sequence;
            inFlightSequence = nextSequence;
            requestDue = false;
            lastSentTick = lastRequestTick = player.tickCount;
            QuavoliaClient.sendPreviewRequest(nextSequence, target);
        }
    }

    public static void accept(int responseSequence, Identifier dimension, boolean isTree, List<BlockPos> previewPositions) {
        // A reply is kept only if it answers the current request, for the current dimension, while
        // a target is eligible and settings are synced.
        if (responseSequence != inFlightSequence
                || !Objects.equals(dimension, desiredDimension)
                || desiredTarget == null
                || !desiredEligible
                || !ClientSettingsState.synced()) {
            return;
        }
        positions = List.copyOf(previewPositions);
        tree = isTree;
        // Clearing the in-flight number makes a repeated copy of the same reply be ignored.
        inFlightSequence = -1;
    }

    public static List<BlockPos> positions() {
        return positions;
    }

    public static boolean tree() {
        return tree;
    }

    public static void clear() {
        deactivate();
    }

    private static void invalidateResponse() {
        sequence++;
        inFlightSequence = -1;
    }

    private static void deactivate() {
        // The sequence is bumped only if something was active, so repeated calls while idle leave
        // it unchanged.
        if (desiredTarget != null || !positions.isEmpty() || desiredDimension != null) {
            invalidateResponse();
        }
        positions = List.of();
        tree = false;
        desiredTarget = null;
        desiredDimension = null;
        observedSettings = null;
        observedSneaking = false;
        desiredEligible = false;
        requestDue = false;
        lastRequestTick = -1000;
        lastSentTick = -1000;
    }
}
