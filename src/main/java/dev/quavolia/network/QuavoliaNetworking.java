/*
 * Runs one Forge channel with four messages: client-to-server settings updates and preview
 * requests, and server-to-client settings syncs and preview replies. Message ids come from the
 * order in registerServerReceivers, so both sides must register in that same order. A settings
 * update is stored only when its sender may edit, and the stored config then goes to every online
 * player with that player's own edit flag. Preview requests are throttled per player UUID through
 * a shared map, checked against the player's own line of sight, and answered with at most
 * MAX_PREVIEW_BLOCKS positions from the cluster planner.
 */
package dev.quavolia.network;

import dev.quavolia.Quavolia;
import dev.quavolia.client.QuavoliaClient;
import dev.quavolia.config.ConfigStore;
import dev.quavolia.core.ModSettings;
import dev.quavolia.harvest.ClusterPlanner;
import dev.quavolia.harvest.HarvestActivationPolicy;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class QuavoliaNetworking {
    /**
     * Forge compares this with the remote side's value when deciding whether the channel is
     * present, so a wire-format change left at the same number still looks compatible.
     */
    private static final int PROTOCOL = 1;
    private static final SimpleChannel CHANNEL = ChannelBuilder.named(Quavolia.id("main"))
            .networkProtocolVersion(PROTOCOL)
            .simpleChannel();

    /**
     * With 2, a request accepted at tick 10 causes one at tick 11 to be dropped, while one at tick
     * 12 is accepted.
     */
    private static final int MIN_PREVIEW_REQUEST_INTERVAL_TICKS = 2;
    /**
     * Holds the last accepted request tick per player. Entries are removed on disconnect and all
     * are cleared when the server stops, so the map does not carry ticks between sessions.
     */
    private static final Map<UUID, Integer> LAST_PREVIEW_REQUEST_TICK = new ConcurrentHashMap<>();

    /**
     * Read and set only inside the synchronized method, so later calls register nothing twice.
     */
    private static boolean registered;

    private QuavoliaNetworking() {
    }

    public static synchronized void registerServerReceivers() {
        if (registered) {
            return;
        }

        // Gives ids 0 to 3 in the order below; reordering these calls changes the ids on the wire.
        int id = 0;
        CHANNEL.messageBuilder(SettingsUpdate.class, id++,
                        NetworkDirection.PLAY_TO_SERVER)
                .encoder(SettingsUpdate::encode)
                .decoder(SettingsUpdate::decode)
                .consumerMainThread(SettingsUpdate::handle)
                .add();
        CHANNEL.messageBuilder(SettingsSync.class, id++,
                        NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SettingsSync::encode)
                .decoder(SettingsSync::decode)
                .consumerMainThread(SettingsSync::handle)
                .add();
        CHANNEL.messageBuilder(PreviewRequest.class, id++,
                        NetworkDirection.PLAY_TO_SERVER)
                .encoder(PreviewRequest::encode)
                .decoder(PreviewRequest::decode)
                .consumerMainThread(PreviewRequest::handle)
                .add();
        CHANNEL.messageBuilder(PreviewSync.class, id,
                        NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PreviewSync::encode)
                .decoder(PreviewSync::decode)
                .consumerMainThread(PreviewSync::handle)
                .add();

        registered = true;
    }

    /**
     * Computes the same edit flag as canEdit, but a missing server yields false rather than a null
     * dereference.
     */
    public static void sendCurrent(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Solo means a singleplayer server with exactly one player online. How that combines with
        // gamemaster permission is decided by ModSettings.mayEdit.
        boolean canEdit = server != null
                && ModSettings.mayEdit(server.isSingleplayer()
                        && server.getPlayerList().getPlayers().size() == 1,
                player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));
        CHANNEL.send(new SettingsSync(canEdit, ConfigStore.current()),
                PacketDistributor.PLAYER.with(player));
    }

    public static void onPlayerDisconnected(ServerPlayer player) {
        LAST_PREVIEW_REQUEST_TICK.remove(player.getUUID());
    }

    public static void onServerStopped() {
        LAST_PREVIEW_REQUEST_TICK.clear();
    }

    /**
     * Runs on the client. The server still checks permission when the update arrives.
     */
    public static void sendSettings(ModSettings settings) {
        CHANNEL.send(new SettingsUpdate(settings.sanitized()),
                PacketDistributor.SERVER.noArg());
    }

    /**
     * False when there is no connection or when the server has not registered this channel, so
     * previews are skipped on servers without it.
     */
    public static boolean canSendPreview() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && CHANNEL.isRemotePresent(connection.getConnection());
    }

    /**
     * Sends nothing at all when canSendPreview is false.
     */
    public static void sendPreviewRequest(int sequence, BlockPos target) {
        if (canSendPreview()) {
            CHANNEL.send(new PreviewRequest(sequence, target),
                    PacketDistributor.SERVER.noArg());
        }
    }

    private static void send(ServerPlayer player, ModSettings settings, boolean canEdit) {
        CHANNEL.send(new SettingsSync(canEdit, settings),
                PacketDistributor.PLAYER.with(player));
    }

    /**
     * Takes the online count at call time, so a singleplayer world with a second player joined no
     * longer counts as solo.
     */
    private static boolean canEdit(MinecraftServer server, ServerPlayer player) {
        boolean soloOwner = server.isSingleplayer() && server.getPlayerList().getPlayers().size() == 1;
        return ModSettings.mayEdit(soloOwner, player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));
    }

    /**
     * A refused update is answered only to the sender, with the current config and canEdit false,
     * so that sender gets the unchanged values back.
     */
    private static void updateSettings(ServerPlayer player, ModSettings requested) {
        MinecraftServer server = player.level().getServer();
        if (server == null || !canEdit(server, player)) {
            send(player, ConfigStore.current(), false);
            return;
        }
        // After storing, every online player receives the new config, each with an edit flag
        // computed separately.
        ConfigStore.set(requested, true);
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            send(online, ConfigStore.current(), canEdit(server, online));
        }
    }

    private static void handlePreviewRequest(ServerPlayer player, int sequence, BlockPos target) {
        // Uses the entity's own tick counter, not server time. Example: previous 40, now 41 gives
        // a gap of 1, below 2, so the request is dropped.
        int now = player.tickCount;
        Integer previous = LAST_PREVIEW_REQUEST_TICK.get(player.getUUID());
        // A respawned player entity restarts its tick counter, so an older, larger value is ignored.
        if (previous != null && now >= previous && now - previous < MIN_PREVIEW_REQUEST_INTERVAL_TICKS) {
            // A throttled request gets no reply at all, not even an empty preview.
            return;
        }
        // Only accepted requests update the stored tick, so a client sending every tick has every
        // second request answered.
        LAST_PREVIEW_REQUEST_TICK.put(player.getUUID(), now);

        ServerLevel world = player.level();
        ModSettings settings = ConfigStore.current();
        // These defaults make a refused or unplannable target still get a reply that carries the
        // sequence and has no positions.
        List<BlockPos> positions = List.of();
        boolean tree = false;
        // Arguments are the sneak setting, the current sneak state, and whether the player is
        // neither creative nor spectator. hasChunkAt keeps reads out of unloaded chunks.
        if (HarvestActivationPolicy.allows(settings.requireSneaking(),
                player.isShiftKeyDown(),
                !player.isCreative() && !player.isSpectator())
                && world.hasChunkAt(target)) {
            // Re-traces the player's own view at 4.5 blocks, ignoring fluids, and answers only if
            // it hits the requested block, so a request naming some other position gets an empty
            // preview.
            HitResult hit = player.pick(4.5, 1.0F, false);
            if (hit.getType() == HitResult.Type.BLOCK
                    && ((BlockHitResult) hit).getBlockPos().equals(target)) {
                BlockState state = world.getBlockState(target);
                ClusterPlanner.Plan plan = ClusterPlanner.plan(world, target, state, settings);
                // A plan holding a single position produces no preview.
                if (plan.positions().size() > 1) {
                    // Example: a 300-block plan sends its first 128 positions. The Preview
                    // constructor copies this sublist view into a new list.
                    positions = plan.positions().subList(
                            0, Math.min(plan.positions().size(),
                                    QuavoliaPacketData.MAX_PREVIEW_BLOCKS));
                    tree = plan.tree();
                }
            }
        }
        send(player, new QuavoliaPacketData.Preview(
                sequence, world.dimension().identifier(), tree, positions));
    }

    private static void send(ServerPlayer player, QuavoliaPacketData.Preview preview) {
        CHANNEL.send(new PreviewSync(preview), PacketDistributor.PLAYER.with(player));
    }

    private record SettingsUpdate(ModSettings settings) {
        private static void encode(SettingsUpdate packet, FriendlyByteBuf buffer) {
            QuavoliaPacketData.writeSettings(buffer, packet.settings());
        }

        private static SettingsUpdate decode(FriendlyByteBuf buffer) {
            return new SettingsUpdate(QuavoliaPacketData.readSettings(buffer));
        }

        /**
         * The sender is null when the packet did not come from a player connection; the packet is
         * marked handled either way.
         */
        private static void handle(SettingsUpdate packet, CustomPayloadEvent.Context context) {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                updateSettings(sender, packet.settings());
            }
            context.setPacketHandled(true);
        }
    }

    private record SettingsSync(boolean canEdit, ModSettings settings) {
        private static void encode(SettingsSync packet, FriendlyByteBuf buffer) {
            buffer.writeBoolean(packet.canEdit());
            QuavoliaPacketData.writeSettings(buffer, packet.settings());
        }

        private static SettingsSync decode(FriendlyByteBuf buffer) {
            return new SettingsSync(buffer.readBoolean(), QuavoliaPacketData.readSettings(buffer));
        }

        /**
         * The dist check keeps QuavoliaClient calls off a dedicated server.
         */
        private static void handle(SettingsSync packet, CustomPayloadEvent.Context context) {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                QuavoliaClient.applySettings(packet.settings(), packet.canEdit());
            }
            context.setPacketHandled(true);
        }
    }

    private record PreviewRequest(int sequence, BlockPos target) {
        /**
         * Stores an immutable copy, so a mutable BlockPos passed in cannot change the queued
         * packet.
         */
        private PreviewRequest {
            target = target.immutable();
        }

        private static void encode(PreviewRequest packet, FriendlyByteBuf buffer) {
            buffer.writeInt(packet.sequence());
            buffer.writeBlockPos(packet.target());
        }

        private static PreviewRequest decode(FriendlyByteBuf buffer) {
            return new PreviewRequest(buffer.readInt(), buffer.readBlockPos().immutable());
        }

        private static void handle(PreviewRequest packet, CustomPayloadEvent.Context context) {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                handlePreviewRequest(sender, packet.sequence(), packet.target());
            }
            context.setPacketHandled(true);
        }
    }

    private record PreviewSync(QuavoliaPacketData.Preview preview) {
        private static void encode(PreviewSync packet, FriendlyByteBuf buffer) {
            QuavoliaPacketData.writePreview(buffer, packet.preview());
        }

        private static PreviewSync decode(FriendlyByteBuf buffer) {
            return new PreviewSync(QuavoliaPacketData.readPreview(buffer));
        }

        private static void handle(PreviewSync packet, CustomPayloadEvent.Context context) {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                QuavoliaClient.applyPreview(packet.preview());
            }
            context.setPacketHandled(true);
        }
    }
}
