/*
 * Data holder for one dungeon-loot entry. CommonConfig.deserialize fills an instance built with
 * the no-argument constructor field by field, and the five-argument constructor builds the
 * defaults.
 */
package com.github.mitetra.deepunderworld.config;

/**
 * 战利品配置条目
 * 用于刷怪笼战利品配置
 */
public class LootConfigEntry {
    public String namespace;     // 模组 ID (modid)
    public String name;          // 物品名称
    public int weight;           // 权重 (weight)
    public int minCount;         // 最小数量
    public int maxCount;         // 最大数量

    public LootConfigEntry() {
    }

    public LootConfigEntry(String namespace, String name, int weight, int minCount, int maxCount) {
        this.namespace = namespace;
        this.name = name;
        this.weight = weight;
        this.minCount = minCount;
        this.maxCount = maxCount;
    }

    /**
     * 获取完整的物品 ID (namespace:name)
     */
    public String getFullId() {
        // Joins with a colon, for example "minecraft" and "nether_wart" give
        // "minecraft:nether_wart".
        return namespace + ":" + name;
    }
}
