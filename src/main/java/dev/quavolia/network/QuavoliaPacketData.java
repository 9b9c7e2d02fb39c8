/*
 * Defines the byte layout for settings and previews and keeps reading and writing in the same
 * field order. Settings are four booleans, six ints and three family-name sets, sanitized on both
 * write and read. Previews are a sequence number, a dimension id, a tree flag and a varint-counted
 * list of positions. Counts above MAX_PREVIEW_BLOCKS or ModSettings.MAX_FAMILIES, and negative
 * counts, throw IllegalArgumentException before any list is filled.
 */
package dev.quavolia.network;

import dev.quavolia.core.ModSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

public final class QuavoliaPacketData {
    /**
     * The largest number of block positions a preview packet may carry.
     */
    public static final int MAX_PREVIEW_BLOCKS = 128;
    /**
     * Reuses the settings model's limit, so encoding and decoding accept the same family counts as
     * ModSettings.
     */
    private static final int MAX_FAMILIES = ModSettings.MAX_FAMILIES;

    private QuavoliaPacketData() {
    }

    public record Preview(int sequence, Identifier dimension, boolean tree, List<BlockPos> positions) {
        /**
         * Rejects a null dimension, null positions or more than 128 positions. Positions become an
         * unmodifiable list of immutable BlockPos values, and an empty list forces tree to false.
         */
        public Preview {
            if (dimension == null || positions == null || positions.size() > MAX_PREVIEW_BLOCKS) {
                throw new IllegalArgumentException("Invalid Quavolia preview payload");
            }
            positions = positions.stream().map(BlockPos::immutable).toList();
            if (positions.isEmpty()) {
                tree = false;
            }
        }
    }

    /**
     * Reads in the same order as writeSettings. The third family set is read only if bytes remain;
     * a payload that ends after the wood families decodes with an empty set there.
     */
    public static ModSettings readSettings(FriendlyByteBuf buffer) {
        boolean veinMining = buffer.readBoolean();
        boolean treeFelling = buffer.readBoolean();
        boolean requireSneaking = buffer.readBoolean();
        boolean actionFeedback = buffer.readBoolean();
        int maxOreBlocks = buffer.readInt();
        int maxTreeLogs = buffer.readInt();
        int oreHorizontalRadius = buffer.readInt();
        int oreVerticalRadius = buffer.readInt();
        int treeHorizontalRadius = buffer.readInt();
        int treeVerticalRadius = buffer.readInt();
        Set<String> disabledOreFamilies = readFamilies(buffer);
        Set<String> disabledWoodFamilies = readFamilies(buffer);
        Set<String> enabledExtraFamilies =
                buffer.isReadable() ? readFamilies(buffer) : Set.of();
        return new ModSettings(veinMining, treeFelling, requireSneaking,
                actionFeedback, maxOreBlocks, maxTreeLogs,
                oreHorizontalRadius, oreVerticalRadius,
                treeHorizontalRadius, treeVerticalRadius,
                disabledOreFamilies, disabledWoodFamilies,
                enabledExtraFamilies).sanitized();
    }

    /**
     * Sanitizes first, so only sanitized values are written. All three family sets are always
     * written, even when empty.
     */
    public static void writeSettings(FriendlyByteBuf buffer, ModSettings settings) {
        ModSettings safe = settings.sanitized();
        buffer.writeBoolean(safe.veinMining());
        buffer.writeBoolean(safe.treeFelling());
        buffer.writeBoolean(safe.requireSneaking());
        buffer.writeBoolean(safe.actionFeedback());
        buffer.writeInt(safe.maxOreBlocks());
        buffer.writeInt(safe.maxTreeLogs());
        buffer.writeInt(safe.oreHorizontalRadius());
        buffer.writeInt(safe.oreVerticalRadius());
        buffer.writeInt(safe.treeHorizontalRadius());
        buffer.writeInt(safe.treeVerticalRadius());
        writeFamilies(buffer, safe.disabledOreFamilies());
        writeFamilies(buffer, safe.disabledWoodFamilies());
        writeFamilies(buffer, safe.enabledExtraFamilies());
    }

    /**
     * The count is checked before the list is allocated, so a huge or negative varint cannot size
     * it; the Preview constructor then checks the result again.
     */
    public static Preview readPreview(FriendlyByteBuf buffer) {
        int sequence = buffer.readInt();
        Identifier dimension = buffer.readIdentifier();
        boolean tree = buffer.readBoolean();
        int count = buffer.readVarInt();
        if (count < 0 || count > MAX_PREVIEW_BLOCKS) {
            throw new IllegalArgumentException("Invalid Quavolia preview block count: " + count);
        }
        List<BlockPos> positions = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            positions.add(buffer.readBlockPos().immutable());
        }
        return new Preview(sequence, dimension, tree, positions);
    }

    public static void writePreview(FriendlyByteBuf buffer, Preview payload) {
        buffer.writeInt(payload.sequence());
        buffer.writeIdentifier(payload.dimension());
        buffer.writeBoolean(payload.tree());
        buffer.writeVarInt(payload.positions().size());
        payload.positions().forEach(buffer::writeBlockPos);
    }

    /**
     * Sorting makes equal sets encode to equal bytes whatever their iteration order. The
     * 256-character limit matches readUtf(256) in readFamilies.
     */
    public static void writeFamilies(FriendlyByteBuf buffer, Set<String> families) {
        if (families.size() > MAX_FAMILIES) {
            throw new IllegalArgumentException("Too many Quavolia block families");
        }
        buffer.writeVarInt(families.size());
        families.stream().sorted().forEach(family -> buffer.writeUtf(family, 256));
    }

    /**
     * Duplicate names collapse in the HashSet, so the result can hold fewer entries than count,
     * and it remains mutable.
     */
    private static Set<String> readFamilies(FriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        if (count < 0 || count > MAX_FAMILIES) {
            throw new IllegalArgumentException("Invalid Quavolia family count: " + count);
        }
        Set<String> families = new HashSet<>();
        for (int index = 0; index < count; index++) {
            families.add(buffer.readUtf(256));
        }
        return families;
    }
}
