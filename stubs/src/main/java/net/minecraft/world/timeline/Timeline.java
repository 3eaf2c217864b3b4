// Stand-in for the host (Minecraft): a timeline that repeats every period of ticks.
package net.minecraft.world.timeline;

import net.minecraft.world.clock.ClockManager;

public record Timeline(int periodTicks) {
    public long getPeriodCount(ClockManager clocks) {
        return clocks.getTotalTicks() / periodTicks;
    }
}
