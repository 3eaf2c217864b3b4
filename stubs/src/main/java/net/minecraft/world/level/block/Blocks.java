// Stand-in for the host (Minecraft): the vanilla blocks that the mod or its default config names.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5F)));
    public static final Block DEEPSLATE = register("deepslate", new Block(BlockBehaviour.Properties.of().strength(3.0F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of().strength(50.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().strength(-1.0F)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(BlockBehaviour.Properties.of().strength(3.0F)));
    public static final Block FIRE = register("fire", new Block(BlockBehaviour.Properties.of()));
    /**
     * Lava here is a plain block with no level property, so every state is a lava source;
     * Minecraft's lava is a liquid block whose level picks a flowing state.
     */
    public static final Block LAVA = register("lava", new Block(BlockBehaviour.Properties.of().strength(100.0F)) {
        @Override
        protected FluidState getFluidState(BlockState state) {
            return Fluids.LAVA.defaultFluidState();
        }
    });

    private Blocks() {}

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
