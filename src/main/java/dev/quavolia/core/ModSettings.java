/*
 * Bundles the feature toggles, block caps, search radii and three sets of family IDs into a
 * record, with shorter constructors that pass empty sets for the sets they omit. sanitized()
 * returns a copy with every number clamped into a fixed range and each family set reduced to
 * well-formed namespace:path IDs, at most MAX_FAMILIES of them. The ore and wood sets list
 * disabled families, so empty means all enabled, while the extra set lists enabled ones, so empty
 * means none.
 */
package dev.quavolia.core;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Immutable mod settings. Families are stored as namespaced ID strings rather than
 * Minecraft object references, so the behaviour can be tested without Minecraft.
 */
public record ModSettings(
        boolean veinMining,
        boolean treeFelling,
        boolean requireSneaking,
        boolean actionFeedback,
        int maxOreBlocks,
        int maxTreeLogs,
        int oreHorizontalRadius,
        int oreVerticalRadius,
        int treeHorizontalRadius,
        int treeVerticalRadius,
        Set<String> disabledOreFamilies,
        Set<String> disabledWoodFamilies,
        // Opt-in families: only those listed here are enabled.
        Set<String> enabledExtraFamilies
) {
    /**
     * Namespace of 1 to 64 and path of 1 to 128 lowercase letters, digits, "_", "." or "-", with
     * "/" also allowed in the path: "minecraft:iron" passes, "Minecraft:Iron" fails.
     */
    private static final Pattern RESOURCE_ID =
            Pattern.compile("[a-z0-9_.-]{1,64}:[a-z0-9_./-]{1,128}");
    public static final int MAX_FAMILIES = 1536;
    public static final int MAX_TREE_LOGS = 128;
    public static final int MAX_TREE_VERTICAL_RADIUS = 128;
    /**
     * Both defaults sit inside the sanitized ranges, so clamping leaves them unchanged.
     */
    public static final int DEFAULT_TREE_LOGS = MAX_TREE_LOGS;
    public static final int DEFAULT_TREE_VERTICAL_RADIUS = 64;

    public ModSettings(boolean veinMining, boolean treeFelling, boolean requireSneaking,
                       boolean actionFeedback, int maxOreBlocks, int maxTreeLogs,
                       int oreHorizontalRadius, int oreVerticalRadius,
                       int treeHorizontalRadius, int treeVerticalRadius) {
        this(veinMining, treeFelling, requireSneaking, actionFeedback, maxOreBlocks, maxTreeLogs,
                oreHorizontalRadius, oreVerticalRadius, treeHorizontalRadius, treeVerticalRadius,
                Set.of(), Set.of());
    }

    public ModSettings(boolean veinMining, boolean treeFelling, boolean requireSneaking,
                       boolean actionFeedback, int maxOreBlocks, int maxTreeLogs,
                       int oreHorizontalRadius, int oreVerticalRadius,
                       int treeHorizontalRadius, int treeVerticalRadius,
                       Set<String> disabledOreFamilies, Set<String> disabledWoodFamilies) {
        this(veinMining, treeFelling, requireSneaking, actionFeedback, maxOreBlocks, maxTreeLogs,
                oreHorizontalRadius, oreVerticalRadius, treeHorizontalRadius, treeVerticalRadius,
                disabledOreFamilies, disabledWoodFamilies, Set.of());
    }

    /**
     * Ore mining gets 12 blocks in an 8 by 6 radius and trees get 128 logs in a 7 by 64 radius,
     * all within the clamp ranges below.
     */
    public static ModSettings defaults() {
        return new ModSettings(true, true, true, true, 12, DEFAULT_TREE_LOGS,
                8, 6, 7, DEFAULT_TREE_VERTICAL_RADIUS, Set.of(), Set.of());
    }

    /** Returns a copy with every value clamped into its allowed range. */
    public ModSettings sanitized() {
        // Families are namespace:path strings; malformed IDs are dropped and the set size is bounded.
        return new ModSettings(
                veinMining,
                treeFelling,
                requireSneaking,
                actionFeedback,
                clamp(maxOreBlocks, 1, 64),
                clamp(maxTreeLogs, 1, MAX_TREE_LOGS),
                clamp(oreHorizontalRadius, 1, 16),
                clamp(oreVerticalRadius, 1, 12),
                clamp(treeHorizontalRadius, 1, 12),
                clamp(treeVerticalRadius, 1, MAX_TREE_VERTICAL_RADIUS),
                sanitizeFamilies(disabledOreFamilies),
                sanitizeFamilies(disabledWoodFamilies),
                sanitizeFamilies(enabledExtraFamilies));
    }

    public boolean oreFamilyEnabled(String family) {
        return !disabledOreFamilies.contains(family);
    }

    public boolean woodFamilyEnabled(String family) {
        return !disabledWoodFamilies.contains(family);
    }

    public boolean extraFamilyEnabled(String family) {
        return enabledExtraFamilies.contains(family);
    }

    /**
     * An integrated server allows editing whatever the operator flag says; otherwise the operator
     * flag decides.
     */
    public static boolean mayEdit(boolean integratedServer, boolean operator) {
        return integratedServer || operator;
    }

    /**
     * Assumes min is not above max; clamp(200, 1, 128) gives 128 and clamp(0, 1, 64) gives 1.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static Set<String> sanitizeFamilies(Set<String> families) {
        // Null and empty both become an empty immutable set, so the sets of a sanitized record are
        // never null.
        if (families == null || families.isEmpty()) {
            return Set.of();
        }
        // Keep only the lexicographically smallest MAX_FAMILIES valid IDs so the working set stays bounded.
        TreeSet<String> valid = new TreeSet<>();
        for (String family : families) {
            if (family == null || !RESOURCE_ID.matcher(family).matches()) {
                continue;
            }
            // Once the set is full, a smaller ID evicts the current largest, so the outcome is the
            // smallest MAX_FAMILIES IDs whatever the input's iteration order.
            if (valid.size() < MAX_FAMILIES) {
                valid.add(family);
            } else if (family.compareTo(valid.last()) < 0) {
                valid.pollLast();
                valid.add(family);
            }
        }
        // Copying into a LinkedHashSet keeps the sorted order for iteration, and the wrapper
        // rejects changes.
        return Collections.unmodifiableSet(new LinkedHashSet<>(valid));
    }
}
