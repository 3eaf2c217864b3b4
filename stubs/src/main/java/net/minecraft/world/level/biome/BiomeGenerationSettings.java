// Stand-in for the host (Minecraft): a biome's placed features by generation step.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettings {
    private final Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> features = new EnumMap<>(GenerationStep.Decoration.class);

    public BiomeGenerationSettings() {
    }

    public BiomeGenerationSettings(BiomeGenerationSettings copied) {
        copied.features.forEach((step, list) -> features.put(step, new ArrayList<>(list)));
    }

    /**
     * Minecraft's generation settings are immutable, and features are added only through its
     * builder, not on the settings.
     */
    public BiomeGenerationSettings addFeature(GenerationStep.Decoration step, Holder<PlacedFeature> feature) {
        features.computeIfAbsent(step, s -> new ArrayList<>()).add(feature);
        return this;
    }

    public List<Holder<PlacedFeature>> getFeatures(GenerationStep.Decoration step) {
        return features.getOrDefault(step, List.of());
    }
}
