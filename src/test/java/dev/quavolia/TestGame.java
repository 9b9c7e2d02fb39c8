/*
 * Shared harness for the tests. Class initialization makes a temporary config directory and loads
 * the mods into it, once per JVM. join resets the settings, closes any open screen, creates a
 * ServerPlayer and connects the single shared CLIENT to that server. The newest join therefore
 * replaces the client's player. tick advances the server and then the client, reading
 * CLIENT.player, so it needs a prior join.
 */
package dev.quavolia;

import com.mojang.authlib.GameProfile;

import dev.quavolia.config.ConfigStore;
import dev.quavolia.core.ModSettings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLLoader;

/** The stand-in game with the mod loaded once, as the loader does, and players joined to fresh servers. */
public final class TestGame {
    public static final Path CONFIG_DIR;
    public static final Minecraft CLIENT = new Minecraft();

    static {
        try {
            CONFIG_DIR = Files.createTempDirectory("quavolia-config");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        FMLLoader.loadMods(Dist.CLIENT, CONFIG_DIR);
    }

    private TestGame() {
    }

    /**
     * The UUID is derived from the name, so the same name gives the same id on every server. This
     * lets a test make "Operator" an operator before that player joins.
     */
    public static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
    }

    /** Logs a survival player in over this client's connection, with the default settings in force. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        // ConfigStore is static, so without this reset one test's settings would carry into the
        // next.
        ConfigStore.set(ModSettings.defaults(), false);
        // Closes any screen an earlier test left open, so openSettings sees only the screen it
        // opens itself.
        CLIENT.gui.setScreen(null);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile(name), ClientInformation.createDefault());
        player.setPos(0.5, 64, 0.5);
        CLIENT.joinWorld(server, player);
        return player;
    }

    public static ServerPlayer join() {
        return join(new MinecraftServer(false), "Player");
    }

    public static void tick(int count) {
        for (int index = 0; index < count; index++) {
            // The server ticks first, so anything it sends in a tick can be handled by the client
            // in that same iteration.
            CLIENT.player.serverPlayer().level().getServer().tick();
            CLIENT.tick();
        }
    }
}
