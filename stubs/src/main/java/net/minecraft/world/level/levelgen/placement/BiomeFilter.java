// Stand-in for the host (Minecraft): keeps a feature inside its biome.
package net.minecraft.world.level.levelgen.placement;

public record BiomeFilter() implements PlacementModifier {
    public static BiomeFilter biome() {
        return new BiomeFilter();
    }
}
