// Stand-in for Minecraft's Language: English texts read from each loaded namespace's assets/<ns>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.fml.ModList;

public final class Language {
    private static Language instance;

    private final Map<String, String> texts = new HashMap<>();

    private Language() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (ModList.ModInfo mod : ModList.getMods()) {
            // Only en_us files found on the classpath for each mod id are read, whereas the game's
            // Language follows the chosen language and loaded resource packs.
            try (InputStream input = loader.getResourceAsStream("assets/" + mod.getModId() + "/lang/en_us.json")) {
                if (input != null) {
                    JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(entry -> texts.put(entry.getKey(), entry.getValue().getAsString()));
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /** Reads the texts again, as the game does once the mods are loaded. */
    public static synchronized void reload() {
        instance = null;
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }
}
