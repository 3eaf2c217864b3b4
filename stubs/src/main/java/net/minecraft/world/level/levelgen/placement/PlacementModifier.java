// Stand-in for the host (Minecraft): a step of a feature's placement.
package net.minecraft.world.level.levelgen.placement;

public interface PlacementModifier {
}
