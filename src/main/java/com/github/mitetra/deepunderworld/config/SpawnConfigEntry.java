/*
 * Data holder for one mob-spawn entry. CommonConfig.deserialize fills an instance built with the
 * no-argument constructor, and the five-argument constructor builds the default witch entry.
 */
package com.github.mitetra.deepunderworld.config;

public class SpawnConfigEntry {
    public String namespace;     // 模组 ID (modid)
    public String name;          // 生物名称
    public int weight;            // 生成权重
    public int minGroupSize;     // 最小组大小
    public int maxGroupSize;     // 最大组大小

    public SpawnConfigEntry() {
    }

    public SpawnConfigEntry(String namespace, String name, int weight, int minGroupSize, int maxGroupSize) {
        this.namespace = namespace;
        this.name = name;
        this.weight = weight;
        this.minGroupSize = minGroupSize;
        this.maxGroupSize = maxGroupSize;
    }

    /**
     * 获取完整的生物 ID (namespace:name)
     */
    public String getFullId() {
        // Joins with a colon, for example "minecraft" and "witch" give "minecraft:witch".
        return namespace + ":" + name;
    }
}
