// Stand-in for the host (Minecraft): the world border, at its default size round 0, 0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * The border here is fixed at the default size around 0, 0, while Minecraft's border can move
     * and change size.
     */
    private static final double HALF_SIZE = 29999984.0;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() >= -HALF_SIZE && pos.getX() < HALF_SIZE && pos.getZ() >= -HALF_SIZE && pos.getZ() < HALF_SIZE;
    }

    public BlockPos clampToBounds(double x, double y, double z) {
        return BlockPos.containing(Math.max(-HALF_SIZE, Math.min(HALF_SIZE - 1, x)), y, Math.max(-HALF_SIZE, Math.min(HALF_SIZE - 1, z)));
    }
}
