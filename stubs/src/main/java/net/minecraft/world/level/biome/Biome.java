// Stand-in for the host (Minecraft): a biome; its spawns and features live in NeoForge's ModifiableBiomeInfo.
package net.minecraft.world.level.biome;

import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

public class Biome {
    private final ModifiableBiomeInfo modifiableBiomeInfo = new ModifiableBiomeInfo(
            new ModifiableBiomeInfo.BiomeInfo(new MobSpawnSettings(), new BiomeGenerationSettings()));

    public ModifiableBiomeInfo modifiableBiomeInfo() {
        return modifiableBiomeInfo;
    }
}
