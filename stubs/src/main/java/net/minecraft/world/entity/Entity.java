// Stand-in for the host (Minecraft): an entity with a position, rotation, pose and fire time; its tick does the host's block and portal handling.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private Pose pose = Pose.STANDING;
    private int remainingFireTicks;
    private Portal portal;
    private BlockPos portalEntrancePos;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) Math.floor(seconds * 20.0F));
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    /** Marks the entity as standing in a portal; the next tick moves it through. */
    public void setAsInsidePortal(Portal portal, BlockPos entrancePos) {
        this.portal = portal;
        this.portalEntrancePos = entrancePos.immutable();
    }

    /**
     * Always returns this entity, unlike the host, which returns a new one when a non-player
     * changes level.
     */
    public Entity teleport(TeleportTransition transition) {
        this.level = transition.newLevel();
        this.position = transition.position();
        this.yRot = transition.yRot();
        this.xRot = transition.xRot();
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    /** One tick of the host: the block under the entity is stepped on, the block it stands in acts on it, then a portal it entered moves it. */
    public void tick() {
        BlockPos feet = blockPosition();
        BlockState below = level.getBlockState(feet.below());
        if (!below.isAir()) {
            below.getBlock().stepOn(level, feet.below(), below, this);
        }
        // Only the block at the feet gets entityInside, unlike the host, which calls it for each
        // block the entity's box touches.
        level.getBlockState(feet).entityInside(level, feet, this);
        if (portal != null && level instanceof ServerLevel serverLevel) {
            TeleportTransition transition = portal.getPortalDestination(serverLevel, this, portalEntrancePos);
            portal = null;
            if (transition != null) {
                teleport(transition);
            }
        }
    }
}
