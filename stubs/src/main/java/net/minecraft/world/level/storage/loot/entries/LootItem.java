// Stand-in for the host (Minecraft): a loot entry that drops one item, with its weight and functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;

public class LootItem {
    private final Item item;
    private final List<SetItemCountFunction> functions = new ArrayList<>();
    private int weight = 1;

    private LootItem(Item item) {
        this.item = item;
    }

    public static LootItem lootTableItem(ItemLike item) {
        return new LootItem(item.asItem());
    }

    public LootItem setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public LootItem apply(SetItemCountFunction function) {
        functions.add(function);
        return this;
    }

    /**
     * Luck does not change the weight here, unlike Minecraft, where quality times luck is added to
     * the weight.
     */
    public int getWeight() {
        return weight;
    }

    public ItemStack createItemStack(RandomSource random) {
        ItemStack stack = new ItemStack(item);
        for (SetItemCountFunction function : functions) {
            stack = function.apply(stack, random);
        }
        return stack;
    }
}
