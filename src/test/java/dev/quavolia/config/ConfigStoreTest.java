package dev.quavolia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.quavolia.TestGame;
import dev.quavolia.core.ModSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigStoreTest {
    @Test
    void settingsFileIsClampedMigratedAndRecovered(@TempDir Path directory) throws IOException {
        Path file = directory.resolve("quavolia.json");
        try {
            ConfigStore.setConfigDirectory(directory);
            // 500 clamps to 64 and -3 clamps to 1. "many" is not a number, so that field falls
            // back to 6. Of the extra family ids, only the valid one survives.
            Files.writeString(file, """
                    {"schemaVersion": 2, "maxOreBlocks": 500, "oreVerticalRadius": "many",
                     "treeHorizontalRadius": -3, "enabledExtraFamilies": ["minecraft:stone/stone", "Bad Id", 7]}""");
            ModSettings clamped = ConfigStore.load();
            assertEquals(List.of(64, 6, 1), List.of(clamped.maxOreBlocks(), clamped.oreVerticalRadius(),
                    clamped.treeHorizontalRadius()));
            assertEquals(Set.of("minecraft:stone/stone"), clamped.enabledExtraFamilies());

            // Loading schema 1 raises maxTreeLogs 48 to 128 and treeVerticalRadius 16 to 64, and
            // keeps maxOreBlocks. The file is then rewritten as version 2.
            Files.writeString(file, """
                    {"schemaVersion": 1, "maxTreeLogs": 48, "treeVerticalRadius": 16, "maxOreBlocks": 20}""");
            ModSettings migrated = ConfigStore.load();
            assertEquals(List.of(128, 64, 20), List.of(migrated.maxTreeLogs(), migrated.treeVerticalRadius(),
                    migrated.maxOreBlocks()));
            assertTrue(Files.readString(file).contains("\"schemaVersion\": 2"));
            assertEquals(migrated, ConfigStore.load());

            // Unparseable JSON loads as the defaults and leaves the file untouched.
            Files.writeString(file, "{ not json");
            assertEquals(ModSettings.defaults(), ConfigStore.load());
            assertEquals("{ not json", Files.readString(file), "the unreadable file is kept");
        } finally {
            // Point the store back at the shared directory so that later tests read TestGame's
            // file.
            ConfigStore.setConfigDirectory(TestGame.CONFIG_DIR);
            ConfigStore.load();
        }
    }
}
