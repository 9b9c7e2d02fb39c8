// Stand-in for Minecraft's Component: literal or translated text with a style.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0], Style.EMPTY);
    }

    static MutableComponent translatable(String key, Object... arguments) {
        return new MutableComponent(null, key, arguments, Style.EMPTY);
    }

    static MutableComponent empty() {
        return literal("");
    }

    String getString();

    Style getStyle();

    MutableComponent copy();
}
