// Stand-in for Minecraft's MutableComponent: a component whose style can be set.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] arguments;
    private Style style;

    MutableComponent(String literal, String key, Object[] arguments, Style style) {
        this.literal = literal;
        this.key = key;
        this.arguments = arguments;
        this.style = style;
    }

    @Override
    public String getString() {
        if (key == null) {
            return literal;
        }
        Object[] values = Arrays.stream(arguments)
                .map(argument -> argument instanceof Component component ? component.getString() : argument)
                .toArray();
        // Formats with String.format, so a bad or unmatched pattern throws here, where the game's
        // translation parsing falls back to the raw text.
        return String.format(Locale.ROOT, Language.getInstance().getOrDefault(key), values);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(literal, key, arguments, style);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
