// Stand-in for the host (Minecraft): matches one block state.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.state.BlockState;

public record BlockStateMatchTest(BlockState blockState) implements RuleTest {
    @Override
    public boolean test(BlockState state) {
        return state == blockState;
    }
}
