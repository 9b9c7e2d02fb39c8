/*
 * Holds the client's copy of the last applied mod settings, whether the player may edit them, and
 * whether any have arrived yet. update stores a sanitized copy and marks the state synced; reset
 * restores the defaults, unsynced and read-only.
 */
package dev.quavolia.client;

import dev.quavolia.core.ModSettings;

public final class ClientSettingsState {
    private static ModSettings settings = ModSettings.defaults();
    private static boolean canEdit;
    private static boolean synced;

    private ClientSettingsState() {
    }

    public static ModSettings settings() {
        return settings;
    }

    public static boolean canEdit() {
        return canEdit;
    }

    public static boolean synced() {
        return synced;
    }

    public static void update(ModSettings newSettings, boolean editable) {
        settings = newSettings.sanitized();
        canEdit = editable;
        synced = true;
    }

    public static void reset() {
        settings = ModSettings.defaults();
        canEdit = false;
        synced = false;
    }
}
