// Stand-in for the host (Minecraft): the fluids the mod names.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(true);
    public static final Fluid LAVA = new Fluid(false);

    private Fluids() {}
}
