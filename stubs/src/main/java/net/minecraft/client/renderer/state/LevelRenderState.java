// Stand-in for Minecraft's LevelRenderState: what a frame draws the level from; only the camera is kept.
package net.minecraft.client.renderer.state;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
