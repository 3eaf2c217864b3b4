// Stand-in for the host (Minecraft): a feature with its placement.
package net.minecraft.world.level.levelgen.placement;

import java.util.List;

import net.minecraft.core.Holder;

public record PlacedFeature(Holder<?> feature, List<PlacementModifier> placement) {
}
