// Stand-in for the host (Minecraft): the feature generation steps.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    private GenerationStep() {}

    public enum Decoration {
        RAW_GENERATION,
        UNDERGROUND_ORES,
        VEGETAL_DECORATION
    }
}
