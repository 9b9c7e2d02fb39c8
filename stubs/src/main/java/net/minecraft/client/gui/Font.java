// Stand-in for Minecraft's Font: a fixed advance per character; bold text is one pixel wider per character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int ADVANCE = 6;

    public int width(String text) {
        return text.length() * ADVANCE;
    }

    public int width(Component text) {
        String plain = text.getString();
        return width(plain) + (text.getStyle().isBold() ? plain.length() : 0);
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / ADVANCE)));
    }
}
