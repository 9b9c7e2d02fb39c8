package dev.quavolia.core;

/**
 * Pure mathematics for smooth scrolling of a grid of items.
 */
public final class SmoothScroll {
    private SmoothScroll() {}

    public static double contentHeight(int itemCount, int columns, int rowHeight, int rowGap) {
        if (itemCount <= 0 || columns <= 0) return 0;
        // Ceiling division: 10 items in 3 columns make 4 rows.
        int rows = (itemCount + columns - 1) / columns;
        // There is no gap after the last row. Four rows of height 20 with gap 4 give 4 * 24 - 4 =
        // 92.
        return rows * (double) (rowHeight + rowGap) - rowGap;
    }

    public static double maxOffset(int itemCount, int columns, int rowHeight, int rowGap,
                                   int viewportHeight) {
        return Math.max(0.0, contentHeight(itemCount, columns, rowHeight, rowGap) - Math.max(0, viewportHeight));
    }

    public static double clamp(double offset, double maxOffset) {
        // Non-finite input resets the offset to the top.
        if (!Double.isFinite(offset) || !Double.isFinite(maxOffset)) return 0.0;
        return Math.max(0.0, Math.min(Math.max(0.0, maxOffset), offset));
    }

    /** Exponential approach gives the same perceived motion at different frame rates. */
    public static double approach(double current, double target, long elapsedMillis,
                                  double timeConstantMillis) {
        if (!Double.isFinite(current) || !Double.isFinite(target)) return 0.0;
        // Zero or negative time, or a non-positive time constant, leaves the position unchanged.
        if (elapsedMillis <= 0 || timeConstantMillis <= 0) return current;
        // Long gaps between frames snap straight to the target.
        if (elapsedMillis >= 250) return target;
        // When elapsed equals the time constant, about 63% of the remaining distance is covered.
        double progress = 1.0 - Math.exp(-elapsedMillis / timeConstantMillis);
        double next = current + (target - current) * progress;
        // Snapping within 0.05 lets the animation reach the target exactly instead of approaching
        // it forever.
        return Math.abs(target - next) < 0.05 ? target : next;
    }

    /** Converts a grabbed pixel position to a clamped content offset. */
    public static double offsetForThumb(double mouseY, double trackTop, double trackHeight,
                                        double thumbHeight, double maxOffset) {
        double range = Math.max(0.0, trackHeight - thumbHeight);
        if (range == 0 || maxOffset <= 0) return 0.0;
        // The thumb centre follows the pointer. Ratios outside 0..1 are clamped to the ends.
        double ratio = (mouseY - trackTop - thumbHeight / 2.0) / range;
        return clamp(ratio * maxOffset, maxOffset);
    }
}
