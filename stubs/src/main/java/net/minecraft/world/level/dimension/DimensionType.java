// Stand-in for the host (Minecraft): a dimension type's heights and coordinate scale.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height, double coordinateScale) {
    public static double getTeleportationScale(DimensionType from, DimensionType to) {
        return from.coordinateScale() / to.coordinateScale();
    }
}
