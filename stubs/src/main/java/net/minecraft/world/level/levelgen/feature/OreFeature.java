// Stand-in for the host (Minecraft): an ore vein feature, keeping what it replaces, its ore and its size.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

public record OreFeature(RuleTest target, BlockState state, int size) {
}
