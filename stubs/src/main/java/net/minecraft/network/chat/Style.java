// Stand-in for Minecraft's Style: only boldness is kept.
package net.minecraft.network.chat;

public record Style(boolean bold) {
    public static final Style EMPTY = new Style(false);

    public boolean isBold() {
        return bold;
    }

    public Style withBold(boolean bold) {
        return new Style(bold);
    }
}
