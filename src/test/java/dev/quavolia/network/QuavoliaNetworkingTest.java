/*
 * Networking tests. They cover who may change the server settings, how often preview requests are
 * answered, the size limits on packets, and a settings round trip through the packet codec. All
 * requests go out through the shared client, whose player is whoever joined last.
 */
package dev.quavolia.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.quavolia.TestGame;
import dev.quavolia.client.ClientSettingsState;
import dev.quavolia.client.QuavoliaClient;
import dev.quavolia.config.ConfigStore;
import dev.quavolia.core.ModSettings;

import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class QuavoliaNetworkingTest {
    /**
     * CHANGED has the first flag false and maxOreBlocks 20, so it differs from the defaults and is
     * recognizable in a packet's text.
     */
    private static final ModSettings CHANGED = new ModSettings(false, true, true, true, 20, 64, 8, 6, 7, 64);

    @Test
    void onlyOperatorsChangeTheServersSettingsAndEveryoneIsTold() {
        MinecraftServer server = new MinecraftServer(true);
        // The operator is made an operator by profile before joining. This works because
        // TestGame.profile gives the same UUID for the same name.
        server.getPlayerList().op(TestGame.profile("Operator"));
        ServerPlayer operator = TestGame.join(server, "Operator");
        assertTrue(ClientSettingsState.canEdit());
        // After this join the client speaks as Member, who is not an operator, so the next
        // sendSettings comes from Member.
        ServerPlayer member = TestGame.join(server, "Member");
        assertTrue(ClientSettingsState.synced() && !ClientSettingsState.canEdit());

        try {
            int operatorReceived = operator.connection.getConnection().received().size();
            // The refused request leaves the settings and the operator's packet count unchanged.
            // It still sends an answer back to Member.
            QuavoliaClient.sendSettings(CHANGED);
            assertEquals(ModSettings.defaults(), ConfigStore.current());
            assertEquals(operatorReceived, operator.connection.getConnection().received().size());
            assertEquals(2, member.connection.getConnection().received().size(), "the refusal is answered");
            assertFalse(ClientSettingsState.canEdit());

            // Making Member an operator at run time lets the next request through, so permission
            // is checked per request rather than at join.
            server.getPlayerList().op(member.getGameProfile());
            QuavoliaClient.sendSettings(CHANGED);
            assertEquals(CHANGED, ConfigStore.current());
            assertEquals(CHANGED, ConfigStore.load());
            assertEquals(CHANGED, ClientSettingsState.settings());
            // The first packet the operator received after the earlier count is the broadcast of
            // the new settings.
            assertTrue(List.copyOf(operator.connection.getConnection().received()).get(operatorReceived).toString()
                    .contains("maxOreBlocks=20"));

            TestGame.CLIENT.disconnect();
            assertFalse(ClientSettingsState.synced());
            assertEquals(ModSettings.defaults(), ClientSettingsState.settings());
        } finally {
            // Restores the defaults even after a failure, because ConfigStore state outlives the
            // test.
            ConfigStore.set(ModSettings.defaults(), true);
        }
    }

    @Test
    void previewRequestsAreAnsweredAtMostEveryTwoTicksPerPlayer() {
        ServerPlayer player = TestGame.join(new MinecraftServer(false), "Previewer");
        List<Object> answers = player.connection.getConnection().received();
        int before = answers.size();
        // Requests 1 and 2 arrive within one tick and request 3 a tick later, yet only one answer
        // is counted by then. One more tick and request 4 add only a second answer.
        QuavoliaNetworking.sendPreviewRequest(1, BlockPos.ZERO);
        QuavoliaNetworking.sendPreviewRequest(2, BlockPos.ZERO);
        player.level().getServer().tick();
        QuavoliaNetworking.sendPreviewRequest(3, BlockPos.ZERO);
        assertEquals(before + 1, answers.size());
        player.level().getServer().tick();
        QuavoliaNetworking.sendPreviewRequest(4, BlockPos.ZERO);
        assertEquals(before + 2, answers.size());
    }

    @Test
    void packetsRefuseMoreFamiliesOrPreviewBlocksThanAllowed() {
        Identifier overworld = Identifier.fromNamespaceAndPath("minecraft", "overworld");
        Set<String> families = new HashSet<>();
        // 1537 families, from 0 to 1536 inclusive, exceed what writeFamilies accepts, so it throws
        // instead of writing.
        IntStream.rangeClosed(0, 1536).forEach(index -> families.add("mod:family_" + index));
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        assertThrows(IllegalArgumentException.class, () -> QuavoliaPacketData.writeFamilies(buffer, families));

        List<BlockPos> tooMany = Collections.nCopies(QuavoliaPacketData.MAX_PREVIEW_BLOCKS + 1, BlockPos.ZERO);
        // One position over MAX_PREVIEW_BLOCKS is refused when the packet is constructed.
        assertThrows(IllegalArgumentException.class, () -> new QuavoliaPacketData.Preview(1, overworld, true, tooMany));
        FriendlyByteBuf forged = new FriendlyByteBuf(Unpooled.buffer());
        // Writes a Preview header in wire order (id, dimension, flag, count) with a count one over
        // the limit and no positions. readPreview must reject the count before it tries to read
        // any position.
        forged.writeInt(1);
        forged.writeIdentifier(overworld);
        forged.writeBoolean(true);
        forged.writeVarInt(QuavoliaPacketData.MAX_PREVIEW_BLOCKS + 1);
        assertThrows(IllegalArgumentException.class, () -> QuavoliaPacketData.readPreview(forged));

        FriendlyByteBuf settings = new FriendlyByteBuf(Unpooled.buffer());
        QuavoliaPacketData.writeSettings(settings, CHANGED);
        assertEquals(CHANGED, QuavoliaPacketData.readSettings(settings));
    }
}
