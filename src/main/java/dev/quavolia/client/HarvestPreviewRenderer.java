/*
 * Replaces the block highlight with outlines for every harvest-preview position while the player
 * is in-world with no screen open.
 */
package dev.quavolia.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraftforge.client.event.RenderHighlightEvent;

public final class HarvestPreviewRenderer {
	private HarvestPreviewRenderer() {
	}

	/**
	 * Adds a listener on each call, so call it once.
	 */
	public static void register() {
		RenderHighlightEvent.Block.BUS.addListener(HarvestPreviewRenderer::collect);
	}

	private static void collect(RenderHighlightEvent.Block event) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || client.gui.screen() != null) {
			return;
		}

		List<BlockPos> positions = HarvestPreviewClient.positions();
		// With one position or fewer the event is left unchanged and the default outline draws.
		if (positions.size() <= 1 || client.level == null) {
			return;
		}

		event.setCustomRenderer((collector, poseStack, state) -> HarvestPreviewOutlines.submit(collector, poseStack,
			positions, client.level, state.cameraRenderState.pos, HarvestPreviewClient.tree(), true));
	}
}
