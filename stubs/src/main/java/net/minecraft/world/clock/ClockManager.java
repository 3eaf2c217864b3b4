// Stand-in for the host (Minecraft): the world clock, in ticks since the world began; tests can advance it.
package net.minecraft.world.clock;

public class ClockManager {
    private long totalTicks;

    public long getTotalTicks() {
        return totalTicks;
    }

    public void advance(long ticks) {
        totalTicks += ticks;
    }
}
