/*
 * Permits harvesting when canHarvest holds and, if sneaking is required, the player sneaks.
 */
package dev.quavolia.harvest;

public final class HarvestActivationPolicy {
    private HarvestActivationPolicy() {
    }

    public static boolean allows(boolean requireSneaking, boolean sneaking, boolean canHarvest) {
        return canHarvest && (!requireSneaking || sneaking);
    }
}
