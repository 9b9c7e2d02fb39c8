// Stand-in for Minecraft's AbstractWidget: a visible, focusable box on a screen that takes input events.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;

public abstract class AbstractWidget implements GuiEventListener {
    public boolean visible = true;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public abstract void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta);

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Any button counts and nothing runs on click; the real widget also checks that it is
        // active and that the button is valid, then calls onClick.
        return isMouseOver(event.x(), event.y());
    }

    public boolean charTyped(char character) {
        return false;
    }

    public boolean keyPressed(int keyCode) {
        return false;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }
}
