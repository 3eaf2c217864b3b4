// Stand-in for the host (Minecraft): a loot pool that rolls its number of times when its conditions hold, picking entries by weight.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LocationCheck;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public class LootPool {
    private final UniformGenerator rolls;
    private final List<LocationCheck> conditions;
    private final List<LootItem> entries;

    private LootPool(Builder builder) {
        this.rolls = builder.rolls;
        this.conditions = List.copyOf(builder.conditions);
        this.entries = List.copyOf(builder.entries);
    }

    public static Builder lootPool() {
        return new Builder();
    }

    /**
     * Conditions here see only the level, and luck adds no bonus rolls, unlike Minecraft, whose
     * pools test a full loot context and add bonus rolls scaled by luck.
     */
    public void addRandomItems(Consumer<ItemStack> output, ServerLevel level) {
        if (!conditions.stream().allMatch(condition -> condition.test(level))) {
            return;
        }
        int totalWeight = entries.stream().mapToInt(LootItem::getWeight).sum();
        for (int roll = rolls.getInt(level.getRandom()); roll > 0 && totalWeight > 0; roll--) {
            int pick = level.getRandom().nextInt(totalWeight);
            for (LootItem entry : entries) {
                pick -= entry.getWeight();
                if (pick < 0) {
                    ItemStack stack = entry.createItemStack(level.getRandom());
                    if (!stack.isEmpty()) {
                        output.accept(stack);
                    }
                    break;
                }
            }
        }
    }

    public static class Builder {
        private UniformGenerator rolls = UniformGenerator.between(1, 1);
        private final List<LocationCheck> conditions = new ArrayList<>();
        private final List<LootItem> entries = new ArrayList<>();

        public Builder setRolls(UniformGenerator rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder when(LocationCheck condition) {
            conditions.add(condition);
            return this;
        }

        public Builder add(LootItem entry) {
            entries.add(entry);
            return this;
        }

        public LootPool build() {
            return new LootPool(this);
        }
    }
}
