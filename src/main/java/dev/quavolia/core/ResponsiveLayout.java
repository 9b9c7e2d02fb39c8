/*
 * Scales a fixed 720 by 392 design panel to fit the viewport with an 8-pixel margin on each side,
 * never above 1, and centres it. calculate builds the record once per viewport size; the other
 * methods then use its scale and origin to map design coordinates to screen pixels and back.
 */
package dev.quavolia.core;

/**
 * Fits the fixed-aspect settings panel inside the current GUI viewport.
 * Measurements are kept in design pixels and the scale is derived here,
 * without depending on Minecraft's GUI types.
 */
public record ResponsiveLayout(
        int viewportWidth,
        int viewportHeight,
        double scale,
        double originX,
        double originY) {

    public static final int DESIGN_WIDTH = 720;
    public static final int DESIGN_HEIGHT = 392;
    public static final int MINIMUM_MARGIN = 8;

    public static ResponsiveLayout calculate(int viewportWidth, int viewportHeight) {
        // Sizes are floored at 1 and available space at 1.0, so calculate always yields a positive
        // scale, which toDesignX and toDesignY divide by.
        int safeWidth = Math.max(1, viewportWidth);
        int safeHeight = Math.max(1, viewportHeight);
        // Example: a 400 by 300 viewport leaves 384 by 284, giving scale min(1, 0.533, 0.724) =
        // 0.533, originX 8 and originY about 45.5.
        double availableWidth = Math.max(1.0, safeWidth - MINIMUM_MARGIN * 2.0);
        double availableHeight = Math.max(1.0, safeHeight - MINIMUM_MARGIN * 2.0);
        // Never scale above 1; small viewports scale the panel down.
        double scale = Math.min(1.0, Math.min(availableWidth / DESIGN_WIDTH,
                availableHeight / DESIGN_HEIGHT));
        double originX = (safeWidth - DESIGN_WIDTH * scale) / 2.0;
        double originY = (safeHeight - DESIGN_HEIGHT * scale) / 2.0;
        return new ResponsiveLayout(safeWidth, safeHeight, scale, originX, originY);
    }

    public int toScreenX(double designX) {
        return (int) Math.round(originX + designX * scale);
    }

    public int toScreenY(double designY) {
        return (int) Math.round(originY + designY * scale);
    }

    public int scaleLength(double designLength) {
        return (int) Math.round(designLength * scale);
    }

    public ScreenRect designRectToScreen(int x, int y, int width, int height) {
        // Far corners are converted on their own, so rectangles that share an edge in design
        // pixels also share it on screen after rounding.
        return new ScreenRect(toScreenX(x), toScreenY(y), toScreenX(x + width), toScreenY(y + height));
    }

    public double toDesignX(double screenX) {
        return (screenX - originX) / scale;
    }

    public double toDesignY(double screenY) {
        return (screenY - originY) / scale;
    }

    /**
     * Half a pixel of slack absorbs rounding; a viewport too small for the margins fails, for
     * example width 10 gives originX 4.5.
     */
    public boolean panelFitsViewport() {
        return originX >= MINIMUM_MARGIN - 0.5
                && originY >= MINIMUM_MARGIN - 0.5
                && originX + DESIGN_WIDTH * scale <= viewportWidth - MINIMUM_MARGIN + 0.5
                && originY + DESIGN_HEIGHT * scale <= viewportHeight - MINIMUM_MARGIN + 0.5;
    }

    public record ScreenRect(int left, int top, int right, int bottom) {}
}
