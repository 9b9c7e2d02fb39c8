// Stand-in for Minecraft's client: its player, level, target, GUI and connection; it ticks, and each frame draws
// the block highlight (or the custom renderer a listener set) and the open screen.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    /**
     * The GUI is always 854 by 480 here; the real client takes its size from the window and the
     * GUI scale.
     */
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;
    private static final int VANILLA_HIGHLIGHT = 0x66000000;
    private static Minecraft instance;

    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    private ClientPacketListener connection;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Logs the given server player in over a new connection and makes it this client's player. */
    public void joinWorld(MinecraftServer server, ServerPlayer serverPlayer) {
        Connection link = new Connection();
        connection = new ClientPacketListener(link);
        level = new ClientLevel(serverPlayer.level());
        player = new LocalPlayer(level, serverPlayer);
        server.getPlayerList().placeNewPlayer(link, serverPlayer);
    }

    public void disconnect() {
        ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        ServerPlayer serverPlayer = player.serverPlayer();
        serverPlayer.level().getServer().getPlayerList().remove(serverPlayer);
        gui.setScreen(null);
        player = null;
        level = null;
        hitResult = null;
        connection = null;
    }

    public void tick() {
        if (player != null) {
            player.tickCount++;
            // The target here is only a block ray at a fixed 4.5 blocks; the real client uses the
            // player's reach attributes and also targets entities.
            hitResult = player.pick(4.5, 1.0F, false);
        }
        // Only the post-tick event is fired here; the real client also fires the pre-tick event
        // and ticks its level, screen and entities.
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    /** Draws the level part of a frame: the outlines given for the targeted block. */
    public SubmitNodeCollector renderFrame() {
        Vec3 camera = player == null ? Vec3.ZERO : player.serverPlayer().getEyePosition();
        SubmitNodeCollector collector = new SubmitNodeCollector(camera);
        if (!(hitResult instanceof BlockHitResult target) || hitResult.getType() != HitResult.Type.BLOCK) {
            return collector;
        }
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = camera;
        RenderHighlightEvent.Block event = new RenderHighlightEvent.Block();
        RenderHighlightEvent.Block.BUS.post(event);
        PoseStack poseStack = new PoseStack();
        if (event.getCustomRenderer() != null) {
            event.getCustomRenderer().render(collector, poseStack, state);
        } else {
            poseStack.translate(target.getBlockPos().getX() - camera.x, target.getBlockPos().getY() - camera.y,
                    target.getBlockPos().getZ() - camera.z);
            collector.submitShapeOutline(poseStack, level.getBlockState(target.getBlockPos()).getShape(level,
                    target.getBlockPos()), RenderTypes.lines(), VANILLA_HIGHLIGHT, 1.0F, false);
        }
        return collector;
    }

    /** Draws the open screen, as a frame's GUI pass does. */
    public GuiGraphicsExtractor renderScreen(int mouseX, int mouseY) {
        GuiGraphicsExtractor context = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        if (gui.screen() != null) {
            gui.screen().extractBackground(context, mouseX, mouseY, 0F);
            gui.screen().extractRenderState(context, mouseX, mouseY, 0F);
        }
        return context;
    }
}
