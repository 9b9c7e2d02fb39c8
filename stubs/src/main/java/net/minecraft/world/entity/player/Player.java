// Stand-in for Minecraft's Player: position, look direction, sneaking, game mode and the look ray.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Player {
    private static final double EYE_HEIGHT = 1.62;
    private static final double RAY_STEP = 0.01;

    private final GameProfile profile;
    protected Level level;
    public int tickCount;
    private boolean shiftKeyDown;
    private boolean removed;
    private Vec3 position = Vec3.ZERO;
    private Vec3 lookDirection = new Vec3(0, 0, 1);

    protected Player(Level level, GameProfile profile) {
        this.level = level;
        this.profile = profile;
    }

    public abstract GameType gameMode();

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public boolean isCreative() {
        return gameMode() == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public Vec3 getEyePosition() {
        // Eye height stays 1.62 even while sneaking, where the game lowers it with the crouching
        // pose.
        return position.add(0, EYE_HEIGHT, 0);
    }

    /** Turns the player's look towards a point. */
    public void lookAt(Vec3 target) {
        Vec3 eye = getEyePosition();
        lookDirection = new Vec3(target.x - eye.x, target.y - eye.y, target.z - eye.z).normalize();
    }

    /** Steps along the look ray from the eyes and returns the first block whose shape it enters. */
    public HitResult pick(double distance, float partialTick, boolean includeFluids) {
        Vec3 eye = getEyePosition();
        // Samples every 0.01 blocks and tests only the shape's bounds, ignoring partialTick and
        // includeFluids, where the game clips the ray exactly against the shape's boxes and can
        // stop on fluids.
        for (double travelled = 0; travelled <= distance; travelled += RAY_STEP) {
            Vec3 point = eye.add(lookDirection.x * travelled, lookDirection.y * travelled, lookDirection.z * travelled);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            BlockState state = level.getBlockState(pos);
            VoxelShape shape = state.getShape(level, pos);
            double localX = point.x - pos.getX();
            double localY = point.y - pos.getY();
            double localZ = point.z - pos.getZ();
            if (!state.isAir() && localX >= shape.minX() && localX <= shape.maxX() && localY >= shape.minY()
                    && localY <= shape.maxY() && localZ >= shape.minZ() && localZ <= shape.maxZ()) {
                return new BlockHitResult(pos);
            }
        }
        // A miss is a plain HitResult with no location, unlike the game's, which is a
        // BlockHitResult at the ray's end.
        return new HitResult(HitResult.Type.MISS);
    }
}
