package dev.quavolia.client;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

public final class HarvestPreviewRenderer {
	private HarvestPreviewRenderer() {
	}

	public static void register() {
		LevelRenderEvents.COLLECT_SUBMITS.register(HarvestPreviewRenderer::collect);
	}

	private static void collect(LevelRenderContext context) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || client.gui.screen() != null) {
			return;
		}

		List<BlockPos> positions = HarvestPreviewClient.positions();
		if (positions.size() <= 1 || client.level == null) {
			return;
		}

		HarvestPreviewOutlines.submit(context.submitNodeCollector(), context.poseStack(), positions, client.level,
			context.levelState().cameraRenderState.pos, HarvestPreviewClient.tree(), false);
	}
}
