package com.github.mitetra.deepunderworld.config;

public class OreConfigEntry {
    public String namespace;     // 模组 ID (modid)
    public String name;          // 矿物名称
    public int size;             // 矿脉大小
    public int count;            // 生成数量
    public int minY;             // 最小 Y 坐标 (min_y)
    public int maxY;             // 最大 Y 坐标 (max_y)

    public OreConfigEntry() {
    }

    /**
     * Values are stored unchecked; the default 320 is above the 260 that deserialize uses when
     * max_y is absent.
     */
    public OreConfigEntry(String namespace, String name, int size, int count, int minY, int maxY) {
        this.namespace = namespace;
        this.name = name;
        this.size = size;
        this.count = count;
        this.minY = minY;
        this.maxY = maxY;
    }

    /**
     * 获取完整的矿物 ID (namespace:name)
     */
    public String getFullId() {
        // Namespace and name joined with a colon, e.g. minecraft:diamond_ore.
        return namespace + ":" + name;
    }
}
