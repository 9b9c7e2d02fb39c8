/*
 * Paints a bevelled stone frame from flat filled rectangles: four rails between four corner
 * squares. The top and left rails use the lit band order and the bottom and right rails the
 * reversed, shaded order. Rails are cut into modules up to 72 pixels long, each with a joint mark
 * at its start and a chisel mark at its centre when there is room. Small frames shrink the corner
 * and rail thickness and drop the decorations that need full size.
 */
package dev.quavolia.client.ui;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class StoneFrameRenderer {
    public static final int RAIL_THICKNESS = 6;
    public static final int CORNER_SIZE = 18;

    private static final int MODULE_LENGTH = 72;
    private static final int MODULE_CENTER = MODULE_LENGTH / 2;
    private static final int HIGHLIGHT = 0xFF989FA7;
    private static final int FACE = 0xFF686F78;
    private static final int EDGE = 0xFF3A4149;
    private static final int INNER = 0xFF171C22;
    private static final int SHADOW = 0xFF06080B;
    /**
     * One colour per pixel row or column of a rail, outer edge first; its length equals
     * RAIL_THICKNESS.
     */
    private static final int[] LIT_RAIL = {
            HIGHLIGHT, FACE, FACE, FACE, EDGE, SHADOW
    };
    /**
     * Bottom and right rails start drawing on their inner side, so this reversed order keeps the
     * highlight on the outer edge there too.
     */
    private static final int[] SHADED_RAIL = {
            SHADOW, EDGE, FACE, FACE, FACE, HIGHLIGHT
    };

    private StoneFrameRenderer() {
    }

    public static void draw(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        // Below 2 pixels on a side nothing is drawn; halving would give a zero corner and
        // thickness.
        if (width < 2 || height < 2) {
            return;
        }

        // Both sizes are capped at half the smaller side. For example, a 20x30 frame gets corner
        // 10 and thickness 6, leaving the horizontal rails 0 long and the vertical rails 10 long.
        int corner = Math.min(CORNER_SIZE, Math.min(width / 2, height / 2));
        int thickness = Math.min(RAIL_THICKNESS, Math.min(width / 2, height / 2));
        int horizontalLength = Math.max(0, width - corner * 2);
        int verticalLength = Math.max(0, height - corner * 2);

        drawHorizontalModules(context, x + corner, y, horizontalLength, thickness, true);
        drawHorizontalModules(context, x + corner, y + height - thickness, horizontalLength, thickness, false);
        drawVerticalModules(context, x, y + corner, verticalLength, thickness, true);
        drawVerticalModules(context, x + width - thickness, y + corner, verticalLength, thickness, false);

        drawCorner(context, x, y, corner, false, false);
        drawCorner(context, x + width - corner, y, corner, true, false);
        drawCorner(context, x, y + height - corner, corner, false, true);
        drawCorner(context, x + width - corner, y + height - corner, corner, true, true);
    }

    private static void drawHorizontalModules(
            GuiGraphicsExtractor context, int x, int y, int length, int thickness, boolean top) {
        // copyOf truncates the bands to a reduced thickness, keeping the outer rows of a lit rail
        // and the inner rows of a shaded one.
        int[] bands = Arrays.copyOf(top ? LIT_RAIL : SHADED_RAIL, thickness);
        for (int offset = 0; offset < length; offset += MODULE_LENGTH) {
            // The last module is shorter when the length is not a multiple of 72; for example,
            // length 100 gives modules of 72 and 28.
            int moduleLength = Math.min(MODULE_LENGTH, length - offset);
            int moduleX = x + offset;
            drawHorizontalBands(context, moduleX, y, moduleLength, bands);
            // Joints appear only at full thickness. Every full module gets one, as does a trailing
            // partial module at least 3 long; a single short module gets none.
            if (thickness == RAIL_THICKNESS && ((offset > 0 && moduleLength >= 3) || moduleLength == MODULE_LENGTH)) {
                drawHorizontalJoint(context, moduleX, y, top);
            }
            // The chisel spans 4 pixels on each side of the centre, so the module must be at least
            // 40 long; the 28-pixel trailing module above gets none.
            if (thickness == RAIL_THICKNESS && moduleLength >= MODULE_CENTER + 4) {
                drawHorizontalChisel(context, moduleX + MODULE_CENTER, y, top);
            }
        }
    }

    private static void drawVerticalModules(
            GuiGraphicsExtractor context, int x, int y, int length, int thickness, boolean left) {
        int[] bands = Arrays.copyOf(left ? LIT_RAIL : SHADED_RAIL, thickness);
        // Mirrors drawHorizontalModules with x and y swapped, including the same joint and chisel
        // length rules.
        for (int offset = 0; offset < length; offset += MODULE_LENGTH) {
            int moduleLength = Math.min(MODULE_LENGTH, length - offset);
            int moduleY = y + offset;
            drawVerticalBands(context, x, moduleY, moduleLength, bands);
            if (thickness == RAIL_THICKNESS && ((offset > 0 && moduleLength >= 3) || moduleLength == MODULE_LENGTH)) {
                drawVerticalJoint(context, x, moduleY, left);
            }
            if (thickness == RAIL_THICKNESS && moduleLength >= MODULE_CENTER + 4) {
                drawVerticalChisel(context, x, moduleY + MODULE_CENTER, left);
            }
        }
    }

    private static void drawHorizontalBands(
            GuiGraphicsExtractor context,
            int x,
            int y,
            int length,
            int[] shades
    ) {
        // Each band is a one-pixel row across the full module length.
        for (int band = 0; band < shades.length; band++) {
            context.fill(x, y + band, x + length, y + band + 1, shades[band]);
        }
    }

    private static void drawVerticalBands(
            GuiGraphicsExtractor context,
            int x,
            int y,
            int length,
            int[] shades
    ) {
        for (int band = 0; band < shades.length; band++) {
            context.fill(x + band, y, x + band + 1, y + length, shades[band]);
        }
    }

    /**
     * A dark seam across the inner four rows, a two-pixel highlight on the rail's outer side, and
     * a shadow fleck in the middle rows.
     */
    private static void drawHorizontalJoint(GuiGraphicsExtractor context, int x, int y, boolean top) {
        context.fill(x, y + 1, x + 1, y + RAIL_THICKNESS - 1, INNER);
        int glintY = top ? y + 1 : y + RAIL_THICKNESS - 2;
        context.fill(x + 1, glintY, x + 3, glintY + 1, HIGHLIGHT);
        context.fill(x + 1, y + 3, x + 2, y + 5, SHADOW);
    }

    private static void drawVerticalJoint(GuiGraphicsExtractor context, int x, int y, boolean left) {
        context.fill(x + 1, y, x + RAIL_THICKNESS - 1, y + 1, INNER);
        int glintX = left ? x + 1 : x + RAIL_THICKNESS - 2;
        context.fill(glintX, y + 1, glintX + 1, y + 3, HIGHLIGHT);
        context.fill(x + 3, y + 1, x + 5, y + 2, SHADOW);
    }

    /**
     * Four stacked lines narrowing from 8 to 2 pixels, with the widest toward the rail's outer
     * edge: rows 1 to 4 on the top rail, rows 4 to 1 on the bottom.
     */
    private static void drawHorizontalChisel(GuiGraphicsExtractor context, int centerX, int y, boolean top) {
        int rowA = top ? 1 : 4;
        int rowB = top ? 2 : 3;
        int rowC = top ? 3 : 2;
        int rowD = top ? 4 : 1;
        context.fill(centerX - 4, y + rowA, centerX + 4, y + rowA + 1, EDGE);
        context.fill(centerX - 3, y + rowB, centerX + 3, y + rowB + 1, HIGHLIGHT);
        context.fill(centerX - 2, y + rowC, centerX + 2, y + rowC + 1, INNER);
        context.fill(centerX - 1, y + rowD, centerX + 1, y + rowD + 1, FACE);
    }

    /**
     * Same pattern as the horizontal chisel, turned into columns, with the widest toward the outer
     * side.
     */
    private static void drawVerticalChisel(GuiGraphicsExtractor context, int x, int centerY, boolean left) {
        int columnA = left ? 1 : 4;
        int columnB = left ? 2 : 3;
        int columnC = left ? 3 : 2;
        int columnD = left ? 4 : 1;
        context.fill(x + columnA, centerY - 4, x + columnA + 1, centerY + 4, EDGE);
        context.fill(x + columnB, centerY - 3, x + columnB + 1, centerY + 3, HIGHLIGHT);
        context.fill(x + columnC, centerY - 2, x + columnC + 1, centerY + 2, INNER);
        context.fill(x + columnD, centerY - 1, x + columnD + 1, centerY + 1, FACE);
    }

    private static void drawCorner(
            GuiGraphicsExtractor context,
            int x,
            int y,
            int size,
            boolean mirrorX,
            boolean mirrorY
    ) {
        // Corners under 18 pixels get only two highlight strips along their outer sides, because
        // the detailed pattern below assumes a full 18-pixel square.
        if (size < CORNER_SIZE) {
            cornerFill(context, x, y, size, mirrorX, mirrorY, 0, 0, size, 1, HIGHLIGHT);
            cornerFill(context, x, y, size, mirrorX, mirrorY, 0, 0, 1, size, HIGHLIGHT);
            return;
        }

        // Offsets are given for an unmirrored top-left corner; cornerFill flips them for the other
        // three corners.
        cornerFill(context, x, y, size, mirrorX, mirrorY, 6, 0, 12, 1, HIGHLIGHT);
        cornerFill(context, x, y, size, mirrorX, mirrorY, 0, 6, 1, 12, HIGHLIGHT);
        cornerFill(context, x, y, size, mirrorX, mirrorY, 4, 1, 14, 1, FACE);
        cornerFill(context, x, y, size, mirrorX, mirrorY, 1, 4, 1, 14, FACE);
        cornerFill(context, x, y, size, mirrorX, mirrorY, 3, 3, 12, 1, EDGE);
        cornerFill(context, x, y, size, mirrorX, mirrorY, 3, 3, 1, 12, EDGE);
        cornerFill(context, x, y, size, mirrorX, mirrorY, 8, 5, 3, 1, EDGE);
        cornerFill(context, x, y, size, mirrorX, mirrorY, 6, 6, 7, 1, FACE);
        cornerFill(context, x, y, size, mirrorX, mirrorY, 5, 7, 9, 2, INNER);
        cornerFill(context, x, y, size, mirrorX, mirrorY, 6, 9, 7, 1, FACE);
        cornerFill(context, x, y, size, mirrorX, mirrorY, 8, 10, 3, 1, HIGHLIGHT);
        cornerFill(context, x, y, size, mirrorX, mirrorY, 9, 11, 1, 1, SHADOW);
    }

    // Local coordinates are flipped inside the corner square when mirrored.
    private static void cornerFill(
            GuiGraphicsExtractor context,
            int x,
            int y,
            int size,
            boolean mirrorX,
            boolean mirrorY,
            int localX,
            int localY,
            int width,
            int height,
            int color
    ) {
        // For example, size 18, localX 6 and width 12 give drawX 0, so a strip spanning columns 6
        // to 17 unmirrored spans 0 to 11 when mirrored.
        int drawX = mirrorX ? size - localX - width : localX;
        int drawY = mirrorY ? size - localY - height : localY;
        context.fill(x + drawX, y + drawY, x + drawX + width, y + drawY + height, color);
    }
}
