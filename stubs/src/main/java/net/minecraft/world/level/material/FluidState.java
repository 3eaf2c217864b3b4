// Stand-in for the host (Minecraft): the fluid in a block state.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final boolean empty;

    FluidState(Fluid type, boolean empty) {
        this.type = type;
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    public Fluid getType() {
        return type;
    }
}
