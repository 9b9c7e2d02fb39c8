// Stand-in for Minecraft's client main: starts the client and an integrated server in one process, loads the mods on
// the class path, logs one survival player into an empty world and reads console commands from standard input.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLLoader;

public final class Main {
    private final Minecraft client = new Minecraft();
    private final MinecraftServer server = new MinecraftServer(false);
    private final ServerPlayer player;
    private String shownScreen = "none";
    private List<SubmitNodeCollector.Outline> shownOutlines = List.of();
    private double mouseX;
    private double mouseY;

    private Main() {
        FMLLoader.loadMods(Dist.CLIENT, Path.of("run", "config"));
        player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"),
                ClientInformation.createDefault());
        player.setPos(0.5, 64, 0.5);
        client.joinWorld(server, player);
    }

    /**
     * Unlike the real entry point, which parses launch options and opens a game window, this
     * ignores args and drives the game only from lines read on standard input.
     */
    public static void main(String[] args) throws IOException {
        Main game = new Main();
        System.out.println("Player joined at 0.5 64 0.5 (eyes at y 65.62), survival. Type commands; 'quit' ends.");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] words = line.strip().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            if (words[0].equals("quit")) {
                break;
            }
            try {
                game.run(words);
            } catch (RuntimeException exception) {
                System.out.println("error: " + exception.getMessage());
            }
            game.report();
        }
        game.client.disconnect();
        game.server.stop();
    }

    private void run(String[] words) throws IOException {
        ServerLevel level = server.overworld();
        Screen screen = client.gui.screen();
        switch (words[0]) {
            case "place" -> {
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(words[4]));
                if (block == null) {
                    throw new IllegalArgumentException("unknown block " + words[4]);
                }
                level.setBlock(pos(words, 1), block.defaultBlockState(), 3);
            }
            case "break" -> System.out.println("break " + (player.gameMode.destroyBlock(pos(words, 1)) ? "succeeded" : "failed"));
            case "sneak" -> player.setShiftKeyDown(words[1].equals("on"));
            case "gamemode" -> player.gameMode.changeGameModeForPlayer(GameType.valueOf(words[1].toUpperCase(Locale.ROOT)));
            case "look" -> {
                BlockPos target = pos(words, 1);
                player.lookAt(new Vec3(target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5));
                tick(1);
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "key" -> {
                KeyMapping.click(InputConstants.Type.KEYBOARD.getOrCreate(Integer.parseInt(words[1])));
                tick(1);
            }
            case "click", "drag", "release" -> {
                double x = Double.parseDouble(words[1]);
                double y = Double.parseDouble(words[2]);
                MouseButtonEvent event = new MouseButtonEvent(x, y, words.length > 3 ? Integer.parseInt(words[3]) : 0);
                if (screen != null && words[0].equals("click")) {
                    screen.mouseClicked(event, false);
                } else if (screen != null && words[0].equals("drag")) {
                    screen.mouseDragged(event, x - mouseX, y - mouseY);
                } else if (screen != null) {
                    screen.mouseReleased(event);
                }
                mouseX = x;
                mouseY = y;
            }
            case "scroll" -> {
                if (screen != null) {
                    screen.mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0,
                            Double.parseDouble(words[3]));
                }
            }
            case "type" -> {
                String text = String.join(" ", List.of(words).subList(1, words.length));
                text.chars().forEach(character -> {
                    if (screen != null) {
                        screen.charTyped((char) character);
                    }
                });
            }
            case "screenshot" -> {
                ImageIO.write(client.renderScreen((int) mouseX, (int) mouseY).image(), "png", new File(words[1]));
                System.out.println("saved " + words[1]);
            }
            case "blocks" -> {
                BlockPos from = pos(words, 1);
                BlockPos to = pos(words, 4);
                for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
                    for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                        for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                            BlockPos pos = new BlockPos(x, y, z);
                            if (!level.getBlockState(pos).isAir()) {
                                System.out.println("  " + pos + " " + level.getBlockState(pos));
                            }
                        }
                    }
                }
            }
            default -> throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /**
     * Each step ticks the server and then the client at once, with none of the 20-per-second
     * pacing of the real game loop.
     */
    private void tick(int count) {
        for (int index = 0; index < count; index++) {
            server.tick();
            client.tick();
        }
    }

    /** Draws a frame, as the game does between inputs, and prints the open screen and its outlines when they changed. */
    private void report() {
        client.renderScreen((int) mouseX, (int) mouseY);
        Screen screen = client.gui.screen();
        String screenName = screen == null ? "none" : screen.getClass().getSimpleName();
        if (!screenName.equals(shownScreen)) {
            shownScreen = screenName;
            System.out.println("screen: " + screenName);
        }
        List<SubmitNodeCollector.Outline> outlines = client.renderFrame().outlines();
        if (!outlines.equals(shownOutlines)) {
            shownOutlines = outlines;
            System.out.println("frame outlines: " + outlines.size());
            outlines.forEach(outline -> System.out.printf("  %s color %08X%n", outline.pos(), outline.color()));
        }
    }

    private static BlockPos pos(String[] words, int first) {
        return new BlockPos(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]),
                Integer.parseInt(words[first + 2]));
    }
}
