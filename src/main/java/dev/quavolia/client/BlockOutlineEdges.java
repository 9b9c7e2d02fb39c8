/*
 * Turns a list of block positions into the set of unit-cube edges that outline them. Edges are
 * deduplicated so that an edge shared by neighbouring blocks appears once, mapped to the first
 * block that produced it.
 */
package dev.quavolia.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

public final class BlockOutlineEdges {
    public record Edge(int axis, int x, int y, int z) {
    }

    private BlockOutlineEdges() {
    }

    /**
     * Each block adds its twelve edges, four per axis. An edge is keyed by its axis and its lowest
     * corner; axis 0 offsets only y and z, so it runs along x. For example, block (0,0,0) and
     * block (0,0,1) both produce axis-0 edge (0,0,1), and the first block keeps it.
     */
    public static Map<Edge, BlockPos> collectDistinct(List<BlockPos> positions) {
        Map<Edge, BlockPos> edges = new LinkedHashMap<>();

        for (BlockPos candidate : positions) {
            // Null entries are skipped and add no edges.
            if (candidate == null) {
                continue;
            }
            BlockPos pos = candidate.immutable();
            int x = pos.getX();
            int y = pos.getY();
            int z = pos.getZ();

            add(edges, 0, x, y, z, pos);
            add(edges, 0, x, y, z + 1, pos);
            add(edges, 0, x, y + 1, z, pos);
            add(edges, 0, x, y + 1, z + 1, pos);

            add(edges, 1, x, y, z, pos);
            add(edges, 1, x, y, z + 1, pos);
            add(edges, 1, x + 1, y, z, pos);
            add(edges, 1, x + 1, y, z + 1, pos);

            add(edges, 2, x, y, z, pos);
            add(edges, 2, x, y + 1, z, pos);
            add(edges, 2, x + 1, y, z, pos);
            add(edges, 2, x + 1, y + 1, z, pos);
        }

        // The LinkedHashMap keeps the edges in first-seen order behind a read-only view.
        return Collections.unmodifiableMap(edges);
    }

    private static void add(Map<Edge, BlockPos> edges, int axis, int x, int y, int z, BlockPos owner) {
        edges.putIfAbsent(new Edge(axis, x, y, z), owner);
    }
}
