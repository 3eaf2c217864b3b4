// Stand-in for the host (Minecraft): sets a dropped stack's count.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public record SetItemCountFunction(UniformGenerator count) {
    public static SetItemCountFunction setCount(UniformGenerator count) {
        return new SetItemCountFunction(count);
    }

    /**
     * This makes a new stack; Minecraft sets the given stack's count.
     */
    public ItemStack apply(ItemStack stack, RandomSource random) {
        return new ItemStack(stack.getItem(), count.getInt(random));
    }
}
