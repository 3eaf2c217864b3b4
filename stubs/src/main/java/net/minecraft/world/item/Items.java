// Stand-in for the host (Minecraft): the vanilla items that the mod or its default config names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item FLINT_AND_STEEL = register("flint_and_steel");
    public static final Item NETHER_WART = register("nether_wart");
    public static final Item SHULKER_SHELL = register("shulker_shell");

    private Items() {}

    private static Item register(String name) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
