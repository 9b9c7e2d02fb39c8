// Stand-in for Minecraft's EditBox: a one-line text field with a length limit and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    public static final int KEY_BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private Component hint = Component.empty();
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextColorUneditable(int textColorUneditable) {
        this.textColorUneditable = textColorUneditable;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public boolean charTyped(char character) {
        if (!isFocused() || value.length() >= maxLength) {
            return false;
        }
        // Characters are only appended at the end here; the real box inserts at its cursor,
        // replaces a selection and drops characters that chat disallows.
        setValue(value + character);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (!isFocused() || keyCode != KEY_BACKSPACE || value.isEmpty()) {
            return false;
        }
        // Backspace is the only key handled here; the real box also handles delete, the arrows,
        // home, end and clipboard keys.
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        if (bordered) {
            context.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
            context.fill(x, y, x + width, y + height, 0xFF000000);
        }
        String shown = value.isEmpty() && !isFocused() ? hint.getString() : value + (isFocused() ? "_" : "");
        context.text(font, Component.literal(font.plainSubstrByWidth(shown, width)), x, y,
                value.isEmpty() ? textColorUneditable : textColor, false);
    }
}
