package dev.quavolia.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quavolia.core.ModSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads and saves the quavolia.json settings file in the config directory.
 */
public final class ConfigStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Written only inside the synchronized load and set, but read without the lock by current(),
     * so readers always see a whole settings object.
     */
    private static volatile ModSettings current = ModSettings.defaults();
    private static volatile Path configDirectory = Path.of("config");

    private ConfigStore() {}

    public static ModSettings current() {
        return current;
    }

    public static void setConfigDirectory(Path directory) {
        if (directory == null) {
            throw new IllegalArgumentException("Config directory cannot be null");
        }
        configDirectory = directory;
    }

    public static synchronized ModSettings load() {
        Path file = configPath();
        // A missing file gets a default file written, so one exists on disk after the first load.
        if (!Files.exists(file)) {
            current = ModSettings.defaults();
            save();
            return current;
        }
        try {
            // A top-level value that is not an object throws here and drops to the catch below.
            // The catch installs defaults without saving, so the unreadable file stays on disk.
            JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            ModSettings defaults = ModSettings.defaults();
            // Missing or unreadable values fall back to defaults; sanitization then clamps the ranges.
            int schemaVersion = number(json, "schemaVersion", 1);
            ModSettings loaded = new ModSettings(
                    bool(json, "veinMining", defaults.veinMining()),
                    bool(json, "treeFelling", defaults.treeFelling()),
                    bool(json, "requireSneaking", defaults.requireSneaking()),
                    bool(json, "actionFeedback", defaults.actionFeedback()),
                    number(json, "maxOreBlocks", defaults.maxOreBlocks()),
                    number(json, "maxTreeLogs", defaults.maxTreeLogs()),
                    number(json, "oreHorizontalRadius", defaults.oreHorizontalRadius()),
                    number(json, "oreVerticalRadius", defaults.oreVerticalRadius()),
                    number(json, "treeHorizontalRadius", defaults.treeHorizontalRadius()),
                    number(json, "treeVerticalRadius", defaults.treeVerticalRadius()),
                    strings(json, "disabledOreFamilies", defaults.disabledOreFamilies()),
                    strings(json, "disabledWoodFamilies", defaults.disabledWoodFamilies()),
                    strings(json, "enabledExtraFamilies", defaults.enabledExtraFamilies())).sanitized();
            // Migration sanitizes again, so current is always within range whichever branch
            // returns.
            current = SettingsMigration.migrate(schemaVersion, loaded);
            // Only older schemas are rewritten, so the file gets the new version stamp. A file at
            // or above the current version is left untouched.
            if (schemaVersion < SettingsMigration.CURRENT_SCHEMA_VERSION) {
                save();
            }
        } catch (Exception exception) {
            System.err.println("[Quavolia] Could not read settings; using safe defaults: " + exception.getMessage());
            current = ModSettings.defaults();
        }
        return current;
    }

    public static synchronized void set(ModSettings settings, boolean persist) {
        current = settings.sanitized();
        if (persist) {
            save();
        }
    }

    /**
     * Callers must hold the class lock, because this serializes current. A failure is only logged,
     * and the in-memory settings stay as they are.
     */
    private static void save() {
        Path file = configPath();
        // Writing to a sibling file and then moving it means an interrupted write never leaves a
        // truncated quavolia.json.
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.getParent());
            JsonObject json = GSON.toJsonTree(current).getAsJsonObject();
            // The record has no version field, so the stamp is added to the tree after
            // serialization.
            json.addProperty("schemaVersion", SettingsMigration.CURRENT_SCHEMA_VERSION);
            Files.writeString(temporary, GSON.toJson(json) + System.lineSeparator(), StandardCharsets.UTF_8);
            try {
                Files.move(temporary, file,
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveUnsupported) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            System.err.println("[Quavolia] Could not save settings: " + exception.getMessage());
        }
    }

    private static Path configPath() {
        return configDirectory.resolve("quavolia.json");
    }

    private static boolean bool(JsonObject json, String name, boolean fallback) {
        // Gson reads a non-boolean primitive as true only when its text is "true", ignoring case.
        // A number such as 1 therefore reads as false.
        return json.has(name) && json.get(name).isJsonPrimitive() ? json.get(name).getAsBoolean() : fallback;
    }

    private static int number(JsonObject json, String name, int fallback) {
        try {
            // Text that does not parse as an int throws and is caught below, giving the fallback.
            return json.has(name) && json.get(name).isJsonPrimitive() ? json.get(name).getAsInt() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    // Accept only a bounded number of string primitives; format and set size are sanitized later.
    private static Set<String> strings(JsonObject json, String name, Set<String> fallback) {
        if (!json.has(name) || !json.get(name).isJsonArray()) {
            return fallback;
        }
        JsonArray array = json.getAsJsonArray(name);
        // Duplicates collapse here, so the cap counts distinct strings.
        Set<String> values = new HashSet<>();
        for (JsonElement element : array) {
            if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                continue;
            }
            values.add(element.getAsString());
            // Malformed IDs still count toward this cap, because the format is only checked later
            // in sanitizeFamilies.
            if (values.size() >= ModSettings.MAX_FAMILIES) {
                break;
            }
        }
        return values;
    }
}
