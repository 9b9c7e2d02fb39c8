/*
 * Flood-fills from an origin over positions that the caller's predicate accepts, within a per-axis
 * box around the origin and up to a block cap. Both public methods run one loop over a deque, used
 * as a queue for breadth-first search or as a stack in tree mode. Each position is tested at most
 * once, through the visited set, and a non-empty result always starts with the origin.
 */
package dev.quavolia.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Finds connected matching blocks within a bounded count and radius. */
public final class ClusterSearch {
    public enum Connectivity {
        /** Six-neighbour traversal. */
        FACE,
        /** Twenty-six-neighbour traversal. */
        TOUCHING
    }

    private static final int[][] FACE_OFFSETS = {
            {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}
    };
    /**
     * Built with dy running from -1 to 1, so in tree mode the upper neighbours are pushed last and
     * popped first, which drives the search upward.
     */
    private static final int[][] TOUCHING_OFFSETS = createTouchingOffsets();

    private ClusterSearch() {}

    public static List<GridPos> collect(GridPos origin, int maxBlocks, int horizontalRadius,
                                        int verticalRadius, Connectivity connectivity,
                                        Predicate<GridPos> matches) {
        return collect(origin, maxBlocks, horizontalRadius, verticalRadius, connectivity, matches, false);
    }

    public static List<GridPos> collectTree(GridPos origin, int maxBlocks, int horizontalRadius,
                                            int verticalRadius, Predicate<GridPos> matches) {
        return collect(origin, maxBlocks, horizontalRadius, verticalRadius, Connectivity.TOUCHING, matches, true);
    }

    private static List<GridPos> collect(GridPos origin, int maxBlocks, int horizontalRadius,
                                         int verticalRadius, Connectivity connectivity,
                                         Predicate<GridPos> matches, boolean upwardFirst) {
        // Returns empty for a non-positive cap, a negative radius or a non-matching origin; radii
        // of zero are allowed.
        if (maxBlocks <= 0 || horizontalRadius < 0 || verticalRadius < 0 || !matches.test(origin)) {
            return List.of();
        }
        int[][] offsets = connectivity == Connectivity.TOUCHING ? TOUCHING_OFFSETS : FACE_OFFSETS;
        // Initial capacity is capped at 32 so a large maxBlocks does not preallocate a large list.
        List<GridPos> result = new ArrayList<>(Math.min(maxBlocks, 32));
        ArrayDeque<GridPos> frontier = new ArrayDeque<>();
        Set<GridPos> visited = new HashSet<>();
        frontier.add(origin);
        visited.add(origin);

        // Tree searches take the most recently discovered block first; other searches are breadth-first.
        while (!frontier.isEmpty() && result.size() < maxBlocks) {
            GridPos current = upwardFirst ? frontier.removeLast() : frontier.removeFirst();
            result.add(current);
            // Every frontier entry has already matched and becomes a result unless the cap is
            // reached first, which is why the breadth-first cut-off counts it; tree mode may queue
            // past the cap.
            for (int[] offset : offsets) {
                // Non-tree searches stop queuing once result plus frontier reach the cap.
                if (!upwardFirst && result.size() + frontier.size() >= maxBlocks) break;
                GridPos next = current.offset(offset[0], offset[1], offset[2]);
                // The box is tested per axis, so horizontal radius 8 allows a 17 by 17 square, and
                // positions outside it are never recorded as visited.
                if (Math.abs(next.x() - origin.x()) > horizontalRadius
                        || Math.abs(next.z() - origin.z()) > horizontalRadius
                        || Math.abs(next.y() - origin.y()) > verticalRadius) continue;
                if (visited.add(next) && matches.test(next)) frontier.addLast(next);
            }
        }
        return List.copyOf(result);
    }

    private static int[][] createTouchingOffsets() {
        List<int[]> offsets = new ArrayList<>(26);
        for (int dy = -1; dy <= 1; dy++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dx = -1; dx <= 1; dx++) {
                    if (dx != 0 || dy != 0 || dz != 0) {
                        offsets.add(new int[] {dx, dy, dz});
                    }
                }
            }
        }
        return offsets.toArray(int[][]::new);
    }
}
