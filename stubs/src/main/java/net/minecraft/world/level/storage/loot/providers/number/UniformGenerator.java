// Stand-in for the host (Minecraft): a whole number between two bounds, both included.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public record UniformGenerator(float min, float max) {
    public static UniformGenerator between(float min, float max) {
        return new UniformGenerator(min, max);
    }

    public int getInt(RandomSource random) {
        int low = (int) Math.floor(min);
        int high = (int) Math.floor(max);
        return high <= low ? low : low + random.nextInt(high - low + 1);
    }
}
