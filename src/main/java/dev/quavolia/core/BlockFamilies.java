/*
 * Maps a block's namespace and path to a configuration category and key using only string rules.
 * target checks in a fixed order: a detected ore family, then the caller's ore flag, then a wood
 * family or the caller's log flag, and finally a soil, stone or other terrain group, so the first
 * rule that applies decides the key. Ore-family and log keys are namespace:family, while the other
 * keys put a prefix such as ore/ or stone/ before the full path.
 */
package dev.quavolia.core;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

/**
 * Block-family rules that need no Minecraft classes.
 */
public final class BlockFamilies {
    /**
     * Tried in this order and the first suffix that fits wins; a path that is only a suffix, such
     * as "_log", yields no family.
     */
    private static final String[] WOOD_SUFFIXES = {"_log", "_wood", "_stem", "_hyphae"};

    public enum Category { ORES, LOGS, SOIL, STONE, OTHER }
    public record Target(Category category, String key) {}

    private BlockFamilies() {}

    public static Optional<String> woodFamily(String blockPath) {
        // Only one "stripped_" prefix is removed: "stripped_oak_log" gives "oak" and
        // "warped_hyphae" gives "warped".
        String withoutStrip = blockPath.startsWith("stripped_") ? blockPath.substring("stripped_".length()) : blockPath;
        for (String suffix : WOOD_SUFFIXES) {
            if (withoutStrip.endsWith(suffix) && withoutStrip.length() > suffix.length()) {
                return Optional.of(withoutStrip.substring(0, withoutStrip.length() - suffix.length()));
            }
        }
        return Optional.empty();
    }

    public static Optional<String> oreFamily(String blockPath) {
        // Ancient debris does not end in "_ore" but is its own ore family.
        if ("ancient_debris".equals(blockPath)) {
            return Optional.of("ancient_debris");
        }
        if ("nether_gold_ore".equals(blockPath)) {
            return Optional.of("nether_gold");
        }
        // Deepslate variants share a family with the plain ore: "deepslate_iron_ore" and
        // "iron_ore" both give "iron".
        String withoutDeepslate = blockPath.startsWith("deepslate_") ? blockPath.substring("deepslate_".length()) : blockPath;
        if (withoutDeepslate.endsWith("_ore") && withoutDeepslate.length() > "_ore".length()) {
            return Optional.of(withoutDeepslate.substring(0, withoutDeepslate.length() - "_ore".length()));
        }
        return Optional.empty();
    }

    /** Returns a deterministic, stable configuration key for the block. */
    public static Optional<Target> target(String namespace, String path, boolean isLog) {
        // Delegates with isOre false, so blocks with no ore family fall through to the wood and
        // terrain rules.
        return target(namespace, path, isLog, false);
    }

    /**
     * @param isOre when no ore family is detected, {@code true} marks the block as ore with its
     * own ore/ key instead of a terrain key.
     */
    public static Optional<Target> target(String namespace, String path, boolean isLog, boolean isOre) {
        Optional<String> ore = oreFamily(path);
        if (ore.isPresent()) {
            return Optional.of(new Target(Category.ORES, namespace + ":" + ore.get()));
        }
        if (isOre) {
            return Optional.of(new Target(Category.ORES, qualifiedKey(namespace, "ore/", path)));
        }

        // A log-flagged block without a known suffix keeps its whole path, minus any "stripped_"
        // prefix, as its family.
        Optional<String> wood = woodFamily(path);
        if (isLog || wood.isPresent()) {
            String family = wood.orElseGet(() -> path.startsWith("stripped_")
                    ? path.substring("stripped_".length())
                    : path);
            return Optional.of(new Target(Category.LOGS, namespace + ":" + family));
        }

        // Everything else is grouped by its terrain category.
        Category category = terrainCategory(path);
        String prefix = switch (category) {
            case SOIL -> "soil/";
            case STONE -> "stone/";
            case OTHER -> "block/";
            // terrainCategory only returns SOIL, STONE or OTHER; these cases exist because the
            // switch expression must be exhaustive.
            case ORES, LOGS -> throw new IllegalStateException("Unexpected category");
        };
        return Optional.of(new Target(category, qualifiedKey(namespace, prefix, path)));
    }

    /**
     * The UUID is built from prefix plus path without the namespace, so a given long path maps to
     * the same text after the colon in every namespace, and that text stays at most 128
     * characters, the path limit of the ID pattern in ModSettings.
     */
    private static String qualifiedKey(String namespace, String prefix, String path) {
        String key = prefix + path;
        // Overlong keys are replaced by a stable name-based UUID to keep them bounded.
        if (key.length() > 128) {
            key = prefix + UUID.nameUUIDFromBytes((prefix + path).getBytes(StandardCharsets.UTF_8));
        }
        return namespace + ":" + key;
    }

    /**
     * Soil is tested first, so a path matching both rule sets is filed as soil.
     */
    public static Category terrainCategory(String path) {
        if (isSoil(path)) return Category.SOIL;
        if (isStone(path)) return Category.STONE;
        return Category.OTHER;
    }

    /**
     * && binds tighter than ||, so the sandstone exclusion guards only the "_sand" and "sand_"
     * tests: "suspicious_sand" is soil, "red_sandstone" is not.
     */
    private static boolean isSoil(String path) {
        return path.equals("dirt") || path.equals("coarse_dirt") || path.equals("rooted_dirt")
                || path.equals("grass_block") || path.equals("mycelium") || path.equals("podzol")
                || path.equals("moss_block") || path.endsWith("_nylium") || path.equals("dirt_path")
                || path.equals("farmland") || path.equals("muddy_mangrove_roots")
                || path.equals("sand") || path.equals("red_sand") || path.equals("gravel")
                || path.equals("clay") || path.equals("mud") || path.equals("packed_mud")
                || path.equals("soul_sand") || path.equals("soul_soil")
                || path.contains("_dirt") || path.startsWith("dirt_")
                || !path.contains("sandstone")
                && (path.contains("_sand") || path.startsWith("sand_"))
                || path.contains("_gravel") || path.contains("_clay")
                || path.contains("_soil") || path.contains("_mud");
    }

    /**
     * Substring tests pull whole variant sets in, for example "polished_andesite_slab" or
     * "cut_red_sandstone", which the sandstone exclusion in isSoil leaves for this check.
     */
    private static boolean isStone(String path) {
        return path.equals("stone") || path.startsWith("stone_") || path.endsWith("_stone")
                || path.contains("_stone_") || path.equals("cobblestone")
                || path.endsWith("_cobblestone") || path.contains("cobblestone_")
                || path.contains("sandstone")
                || path.equals("bedrock") || path.equals("end_stone") || path.equals("obsidian")
                || path.equals("crying_obsidian") || path.contains("deepslate")
                || path.contains("granite") || path.contains("diorite")
                || path.contains("andesite") || path.contains("basalt")
                || path.contains("blackstone") || path.contains("netherrack")
                || path.contains("tuff") || path.contains("calcite")
                || path.contains("dripstone") || path.contains("prismarine")
                || path.contains("bedrock") || path.contains("obsidian");
    }
}
