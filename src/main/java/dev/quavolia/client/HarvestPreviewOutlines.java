/*
 * Draws a line outline around each preview block that is not air, using that block's current
 * shape, offset relative to the camera. Index 0 is the aimed block: it gets its own colour and is
 * skipped when includeTarget is false. The other blocks use one of two colours depending on
 * whether the preview is a tree.
 */
package dev.quavolia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class HarvestPreviewOutlines {
    private HarvestPreviewOutlines() {
    }

    public static void submit(
            SubmitNodeCollector collector,
            PoseStack poseStack,
            List<BlockPos> positions,
            ClientLevel level,
            Vec3 camera,
            boolean tree,
            boolean includeTarget
    ) {
        int first = includeTarget ? 0 : 1;
        for (int index = first; index < positions.size(); index++) {
            BlockPos pos = positions.get(index);
            BlockState state = level.getBlockState(pos);
            // Blocks that have become air since the preview arrived are skipped, but they keep
            // their index, so colouring stays tied to list position.
            if (state.isAir()) {
                continue;
            }

            int color = index == 0
                    ? 0xFFF3F5F8
                    : tree ? 0xFFE2DED6 : 0xFFDCE8F6;
            // Push and pop keep each translation local to one block.
            poseStack.pushPose();
            poseStack.translate(
                    pos.getX() - camera.x,
                    pos.getY() - camera.y,
                    pos.getZ() - camera.z
            );
            collector.submitShapeOutline(
                    poseStack,
                    state.getShape(level, pos),
                    RenderTypes.lines(),
                    color,
                    1.0F,
                    false
            );
            poseStack.popPose();
        }
    }
}
