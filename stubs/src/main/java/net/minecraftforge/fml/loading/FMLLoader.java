// Stand-in for Forge's FML loader: finds each mods.toml on the class path, applies the mod's mixin configs,
// constructs its @Mod class and fires the registry and client mod-bus events.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class FMLLoader {
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final byte[] MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);

    private FMLLoader() {
    }

    /** Dev runs and tests are not production, so mods register their game tests. */
    public static boolean isProduction() {
        // Forge's own FMLLoader reports true in a production launch, but this stub answers false
        // in every run.
        return false;
    }

    public static void loadMods(Dist dist, Path configDirectory) {
        FMLEnvironment.dist = dist;
        FMLPaths.CONFIGDIR.set(configDirectory);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
                Path root = rootOf(url);
                List<String> modIds = modIds(Files.readAllLines(root.resolve(MODS_TOML)));
                modIds.forEach(ModList::add);
                applyMixinConfigs(root, loader);
                for (String modId : modIds) {
                    construct(modId, root, loader);
                }
            }
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not load mods", exception);
        }
        for (FMLJavaModLoadingContext context : FMLJavaModLoadingContext.all()) {
            for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
                RegisterEvent.getBus(context.getModBusGroup()).post(new RegisterEvent(registry));
            }
            if (dist == Dist.CLIENT) {
                RegisterKeyMappingsEvent.getBus(context.getModBusGroup()).post(new RegisterKeyMappingsEvent());
            }
        }
        Language.reload();
    }

    private static Path rootOf(URL url) throws IOException {
        String text = url.toString();
        String base = text.substring(0, text.length() - MODS_TOML.length());
        if (base.startsWith("jar:")) {
            URI jar = URI.create(base.substring("jar:".length(), base.length() - 2));
            return FileSystems.newFileSystem(Path.of(jar), Map.of()).getPath("/");
        }
        return Path.of(URI.create(base));
    }

    /** The modId of each [[mods]] table; dependency tables name other mods. */
    private static List<String> modIds(List<String> lines) {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        for (String line : lines) {
            String trimmed = line.strip();
            if (trimmed.startsWith("[")) {
                inMods = trimmed.equals("[[mods]]");
            } else if (inMods && trimmed.matches("modId\\s*=\\s*\"[^\"]+\".*")) {
                // Only a double-quoted modId on its own line inside a [[mods]] table is picked up
                // here, whereas Forge reads mods.toml with a full TOML parser, so other valid TOML
                // spellings of the key are missed.
                ids.add(trimmed.substring(trimmed.indexOf('"') + 1, trimmed.indexOf('"', trimmed.indexOf('"') + 1)));
            }
        }
        return ids;
    }

    private static void applyMixinConfigs(Path root, ClassLoader loader) throws IOException, ClassNotFoundException {
        Path manifestFile = root.resolve("META-INF/MANIFEST.MF");
        if (!Files.exists(manifestFile)) {
            return;
        }
        try (InputStream input = Files.newInputStream(manifestFile)) {
            String configs = new Manifest(input).getMainAttributes().getValue("MixinConfigs");
            if (configs != null) {
                for (String config : configs.split(",")) {
                    MixinInjector.applyConfig(Files.readString(root.resolve(config.strip())), loader);
                }
            }
        }
    }

    private static void construct(String modId, Path root, ClassLoader loader) throws IOException, ReflectiveOperationException {
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path file : classFiles) {
            // The @Mod class is found by searching each class file's raw bytes for the annotation
            // descriptor, not from Forge's annotation scan data.
            if (!contains(Files.readAllBytes(file), MOD_ANNOTATION)) {
                continue;
            }
            String name = root.relativize(file).toString().replace('\\', '/');
            Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()).replace('/', '.'), false, loader);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                FMLJavaModLoadingContext.enter(modId);
                type.getConstructor().newInstance();
                return;
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int start = 0; start + part.length <= data.length; start++) {
            for (int index = 0; index < part.length; index++) {
                if (data[start + index] != part[index]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
