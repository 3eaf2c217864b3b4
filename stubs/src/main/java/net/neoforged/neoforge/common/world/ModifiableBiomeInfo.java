// Stand-in for the host (the NeoForge API): a biome's info; get() answers the modified info once it is set, else the original.
package net.neoforged.neoforge.common.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class ModifiableBiomeInfo {
    private final BiomeInfo originalBiomeInfo;
    private BiomeInfo modifiedBiomeInfo = null;

    public ModifiableBiomeInfo(BiomeInfo originalBiomeInfo) {
        this.originalBiomeInfo = originalBiomeInfo;
    }

    /**
     * Nothing in this stub sets the modified info, so this answers the original; in NeoForge,
     * applying biome modifiers sets it.
     */
    public BiomeInfo get() {
        return modifiedBiomeInfo == null ? originalBiomeInfo : modifiedBiomeInfo;
    }

    public record BiomeInfo(MobSpawnSettings mobSpawnSettings, BiomeGenerationSettings generationSettings) {
        public static class Builder {
            private final MobSpawnSettings mobSpawnSettings;
            private final BiomeGenerationSettings generationSettings;

            private Builder(MobSpawnSettings mobSpawnSettings, BiomeGenerationSettings generationSettings) {
                this.mobSpawnSettings = mobSpawnSettings;
                this.generationSettings = generationSettings;
            }

            public static Builder copyOf(ResourceKey<Biome> key, BiomeInfo original) {
                return new Builder(new MobSpawnSettings(original.mobSpawnSettings()), new BiomeGenerationSettings(original.generationSettings()));
            }

            public MobSpawnSettings getMobSpawnSettings() {
                return mobSpawnSettings;
            }

            public BiomeGenerationSettings getGenerationSettings() {
                return generationSettings;
            }

            public BiomeInfo build() {
                return new BiomeInfo(new MobSpawnSettings(mobSpawnSettings), new BiomeGenerationSettings(generationSettings));
            }
        }
    }
}
