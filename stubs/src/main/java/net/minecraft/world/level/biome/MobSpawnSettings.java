// Stand-in for the host (Minecraft): a biome's mob spawns by category.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    private final Map<MobCategory, List<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    public MobSpawnSettings() {
    }

    public MobSpawnSettings(MobSpawnSettings copied) {
        copied.spawners.forEach((category, list) -> spawners.put(category, new ArrayList<>(list)));
    }

    /**
     * Minecraft's spawn settings are immutable, and spawns are added only through its builder.
     */
    public MobSpawnSettings addSpawn(EntityType<?> type, MobCategory category, int weight, UniformInt groupSize) {
        spawners.computeIfAbsent(category, c -> new ArrayList<>()).add(new SpawnerData(type, weight, groupSize.getMinValue(), groupSize.getMaxValue()));
        return this;
    }

    public List<SpawnerData> getMobs(MobCategory category) {
        return spawners.getOrDefault(category, List.of());
    }

    public record SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
    }
}
