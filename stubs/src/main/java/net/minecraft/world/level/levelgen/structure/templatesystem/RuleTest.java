// Stand-in for the host (Minecraft): which block states a feature may replace.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.state.BlockState;

public interface RuleTest {
    boolean test(BlockState state);
}
