/*
 * Sanitizes loaded settings and, for files written before schema version 2, replaces the old tree
 * log cap and tree vertical radius with the current ModSettings defaults, but only where the
 * stored value still equals the old default.
 */
package dev.quavolia.config;

import dev.quavolia.core.ModSettings;

/**
 * Upgrades version 1 settings that still carry the old tree defaults to the new defaults.
 * Any other value is kept as it is.
 */
public final class SettingsMigration {
    public static final int CURRENT_SCHEMA_VERSION = 2;
    private static final int LEGACY_DEFAULT_TREE_LOGS = 48;
    private static final int LEGACY_DEFAULT_TREE_VERTICAL_RADIUS = 16;

    private SettingsMigration() {}

    public static ModSettings migrate(int schemaVersion, ModSettings loaded) {
        // Sanitizing happens before the version check, so current-schema settings come back
        // clamped and filtered too.
        ModSettings settings = loaded.sanitized();
        if (schemaVersion >= CURRENT_SCHEMA_VERSION) {
            return settings;
        }
        // Example: a version 1 file with maxTreeLogs 48 gets 128, while a chosen 60 stays 60.
        int treeCap = settings.maxTreeLogs() == LEGACY_DEFAULT_TREE_LOGS
                ? ModSettings.DEFAULT_TREE_LOGS
                : settings.maxTreeLogs();
        int verticalRadius = settings.treeVerticalRadius() == LEGACY_DEFAULT_TREE_VERTICAL_RADIUS
                ? ModSettings.DEFAULT_TREE_VERTICAL_RADIUS
                : settings.treeVerticalRadius();
        // Neither value matched a legacy default, so the sanitized copy is returned without
        // building a new record.
        if (treeCap == settings.maxTreeLogs() && verticalRadius == settings.treeVerticalRadius()) {
            return settings;
        }
        return new ModSettings(settings.veinMining(), settings.treeFelling(), settings.requireSneaking(),
                settings.actionFeedback(), settings.maxOreBlocks(), treeCap,
                settings.oreHorizontalRadius(), settings.oreVerticalRadius(),
                settings.treeHorizontalRadius(), verticalRadius, settings.disabledOreFamilies(),
                settings.disabledWoodFamilies(), settings.enabledExtraFamilies()).sanitized();
    }
}
