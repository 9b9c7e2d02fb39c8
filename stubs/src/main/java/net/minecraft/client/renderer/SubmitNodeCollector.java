// Stand-in for Minecraft's SubmitNodeCollector: records each shape outline a frame is given, at its level position.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SubmitNodeCollector {
    private final Vec3 camera;
    private final List<Outline> outlines = new ArrayList<>();

    public SubmitNodeCollector(Vec3 camera) {
        this.camera = camera;
    }

    public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType type, int color, float width,
                                   boolean translucent) {
        Vec3 offset = poseStack.translation();
        // Unlike the game, which queues the outline for rendering, this stub only stores it, at
        // camera plus pose translation rounded to a block.
        outlines.add(new Outline(new BlockPos((int) Math.round(camera.x + offset.x),
                (int) Math.round(camera.y + offset.y), (int) Math.round(camera.z + offset.z)), shape, color));
    }

    public List<Outline> outlines() {
        return outlines;
    }

    public record Outline(BlockPos pos, VoxelShape shape, int color) {
    }
}
