// Stand-in for the host (Minecraft): a fluid type.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState;

    Fluid(boolean empty) {
        this.defaultState = new FluidState(this, empty);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
