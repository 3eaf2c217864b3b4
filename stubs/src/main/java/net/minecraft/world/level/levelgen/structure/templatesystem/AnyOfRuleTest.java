// Stand-in for the host (Minecraft): matches when any of its rules does.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

public record AnyOfRuleTest(List<RuleTest> rules) implements RuleTest {
    @Override
    public boolean test(BlockState state) {
        return rules.stream().anyMatch(rule -> rule.test(state));
    }
}
