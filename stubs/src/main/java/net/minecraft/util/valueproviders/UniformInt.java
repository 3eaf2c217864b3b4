// Stand-in for the host (Minecraft): an integer range, both ends included.
package net.minecraft.util.valueproviders;

public final class UniformInt {
    private final int minInclusive;
    private final int maxInclusive;

    private UniformInt(int minInclusive, int maxInclusive) {
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }

    public static UniformInt of(int minInclusive, int maxInclusive) {
        // Minecraft's own of() does not check this; only its codec rejects a max below the min.
        if (maxInclusive < minInclusive) {
            throw new IllegalArgumentException("Max must be at least min, min_inclusive: " + minInclusive + ", max_inclusive: " + maxInclusive);
        }
        return new UniformInt(minInclusive, maxInclusive);
    }

    public int getMinValue() {
        return minInclusive;
    }

    public int getMaxValue() {
        return maxInclusive;
    }
}
