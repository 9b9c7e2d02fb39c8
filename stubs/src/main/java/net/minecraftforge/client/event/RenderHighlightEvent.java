// Stand-in for Forge's RenderHighlightEvent: fired each frame in which a block is targeted; a custom renderer set
// by a listener is drawn instead of the vanilla highlight.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

public abstract class RenderHighlightEvent {
    private CustomRenderer customRenderer;

    public CustomRenderer getCustomRenderer() {
        return customRenderer;
    }

    public void setCustomRenderer(CustomRenderer customRenderer) {
        this.customRenderer = customRenderer;
    }

    @FunctionalInterface
    public interface CustomRenderer {
        void render(SubmitNodeCollector collector, PoseStack poseStack, LevelRenderState state);
    }

    public static final class Block extends RenderHighlightEvent {
        public static final EventBus<Block> BUS = EventBus.create(BusGroup.DEFAULT, Block.class);
    }
}
