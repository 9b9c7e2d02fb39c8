// Stand-in for Minecraft's GuiGraphicsExtractor: draws the GUI into an image, through the pose transform and the
// scissor; items are drawn as blank placeholder squares.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private static final java.awt.Font PLAIN = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private static final java.awt.Font BOLD = PLAIN.deriveFont(java.awt.Font.BOLD);

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The level behind the GUI.
        graphics.setColor(new Color(0xFF3C4A5A, true));
        graphics.fillRect(0, 0, width, height);
        graphics.setComposite(AlphaComposite.SrcOver);
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public BufferedImage image() {
        return image;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        prepare(color);
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        prepare(color);
        graphics.setFont(text.getStyle().isBold() ? BOLD : PLAIN);
        // The Font and the shadow flag are ignored and text is drawn in an AWT monospaced font;
        // the real class draws with the game font and adds a drop shadow when shadow is true.
        graphics.drawString(text.getString(), x, y + 8);
    }

    public void item(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFFC6C6C6);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f from = pose.transformPosition(new Vector2f(x1, y1));
        Vector2f to = pose.transformPosition(new Vector2f(x2, y2));
        // A nested scissor replaces the enclosing one here; the real scissor stack intersects it
        // with the area below.
        scissors.push(new Rectangle(Math.round(Math.min(from.x, to.x)), Math.round(Math.min(from.y, to.y)),
                Math.round(Math.abs(to.x - from.x)), Math.round(Math.abs(to.y - from.y))));
    }

    public void disableScissor() {
        scissors.pop();
    }

    private void prepare(int color) {
        graphics.setTransform(new AffineTransform());
        graphics.setClip(scissors.peek());
        Matrix3x2f matrix = pose;
        graphics.setTransform(new AffineTransform(matrix.m00, matrix.m01, matrix.m10, matrix.m11, matrix.m20, matrix.m21));
        graphics.setColor(new Color(color, true));
    }
}
