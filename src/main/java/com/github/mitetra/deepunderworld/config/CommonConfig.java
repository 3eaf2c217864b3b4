/*
 * Holds the mod settings: two portal unlock days and lists of ore, mob-spawn and dungeon-loot
 * entries. The constructor fills defaults. serialize writes them, with description strings, under
 * one "deepunderworld" object. deserialize reads that object back, clamping each number to a range
 * and swapping reversed min/max pairs; it replaces a list only when the list's key is present. The
 * getters hand out the current lists.
 */
package com.github.mitetra.deepunderworld.config;

import com.github.mitetra.deepunderworld.DeepUnderWorld;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CommonConfig {

    /**
     * The single top-level key used by both serialize and deserialize; a file without it is left
     * unread, and the defaults stay.
     */
    private final String fileConfigName = "deepunderworld";
    // ==================== 矿物配置 ====================
    private List<OreConfigEntry> ores = new ArrayList<>();

    private List<SpawnConfigEntry> mobSpawn = new ArrayList<>();

    /**
     * Each list starts with the constructor defaults and is replaced as a whole by deserialize
     * only when its key appears in the file.
     */
    private List<LootConfigEntry> dungeonLoot = new ArrayList<>();
    // ==================== 传送门天数配置 ====================
    // 传送门解锁天数限制 (Portal unlock days limit)
    public int underworld_portal_unlock_day = 1;    // 地下世界传送门 (Deep Underworld Portal)
    /**
     * Read directly as public fields; deserialize clamps both to 1..36500.
     */
    public int nether_portal_unlock_day = 1;            // 地狱传送门 Hell Portal

    /**
     * Filling defaults here means a missing file, a missing key or a failed parse still leaves
     * working values, and these are what Config.save writes when no file exists.
     */
    public CommonConfig() {
        addDefaultOres();
        addDefaultMobSpawn();
        addDefaultDungeonLoot();
    }

    /**
     * 添加默认刷怪笼战利品配置
     */
    private void addDefaultDungeonLoot() {
        // Arguments are namespace, name, weight, min count and max count, so nether wart has
        // weight 3 and drops 1 to 2.
        dungeonLoot.add(new LootConfigEntry("minecraft", "nether_wart", 3, 1, 2));
        dungeonLoot.add(new LootConfigEntry("minecraft", "shulker_shell", 2, 1, 2));
    }

    private void addDefaultOres() {
        // 钻石矿生成配置
        ores.add(new OreConfigEntry("minecraft", "diamond_ore", 5, 12, -60, 320));
    }

    private void addDefaultMobSpawn() {
        // 女巫生成 weight=5, minGroup=1, maxGroup=1
        mobSpawn.add(new SpawnConfigEntry("minecraft", "witch", 5, 1, 1));
    }

    /**
     * 序列化为 JSON 对象
     */
    public JsonObject serialize() {
        JsonObject root = new JsonObject();
        JsonObject entry = new JsonObject();

        // 传送门天数限制
        entry.addProperty("portal_daylimit_desc", "\u4f20\u9001\u95e8\u89e3\u9501\u5929\u6570\u9650\u5236 Portal unlock days limit");
        entry.addProperty("underworld_portal_unlock_day", underworld_portal_unlock_day);
        entry.addProperty("nether_portal_unlock_day", nether_portal_unlock_day);

        // 矿物配置描述
        entry.addProperty("desc", "\u5730\u4e0b\u4e16\u754c\u77ff\u7269\u751f\u6210\u914d\u7f6e (Deep Underworld Ore Generation Config)");
        // The description keys are written for readers of the file only; deserialize never reads
        // them.
        entry.addProperty("desc2", "\u6bcf\u4e2a\u77ff\u7269\u914d\u7f6e\u9879\u5305\u542b\uff1anamespace(modid), name, size, count, min_y(-64), max_y(320)");
        JsonArray oreArray = new JsonArray();
        for (OreConfigEntry ore : ores) {
            JsonObject oreObj = new JsonObject();
            oreObj.addProperty("namespace", ore.namespace);
            oreObj.addProperty("name", ore.name);
            oreObj.addProperty("size", ore.size);
            oreObj.addProperty("count", ore.count);
            oreObj.addProperty("min_y", ore.minY);
            oreObj.addProperty("max_y", ore.maxY);
            oreArray.add(oreObj);
        }
        entry.add("ores", oreArray);

        //实体生成配置描述
        entry.addProperty("descMobSpawn", "\u5730\u4e0b\u4e16\u754c\u751f\u7269\u751f\u6210\u914d\u7f6e (Deep Underworld Mob Spawn Config)");
        entry.addProperty("descMobSpawn2", "\u6bcf\u4e2a\u751f\u7269\u914d\u7f6e\u9879\u5305\u542b\uff1anamespace(modid), name, spawnGroup,weight(1-50), minGroupSize(1-5), maxGroupSize(2-10)");
        JsonArray mobSpawnArray = new JsonArray();
        for (SpawnConfigEntry mob : mobSpawn) {
            JsonObject mobSpawnObj = new JsonObject();
            mobSpawnObj.addProperty("namespace", mob.namespace);
            mobSpawnObj.addProperty("name", mob.name);
            // Mob entries are written with only weight and the two group sizes beside their id.
            mobSpawnObj.addProperty("weight", mob.weight);
            mobSpawnObj.addProperty("minGroupSize", mob.minGroupSize);
            mobSpawnObj.addProperty("maxGroupSize", mob.maxGroupSize);
            mobSpawnArray.add(mobSpawnObj);
        }
        entry.add("mobSpawn", mobSpawnArray);

        // 刷怪笼战利品描述
        entry.addProperty("dungeon_loot_desc", "\u5237\u602a\u7b3c\u7bb1\u5b50\u6218\u5229\u54c1\u914d\u7f6e\uff1anamespace, name, weight, min_count, max_count");
        JsonArray lootArray = new JsonArray();
        for (LootConfigEntry loot : dungeonLoot) {
            JsonObject lootObj = new JsonObject();
            lootObj.addProperty("namespace", loot.namespace);
            lootObj.addProperty("name", loot.name);
            lootObj.addProperty("weight", loot.weight);
            lootObj.addProperty("min_count", loot.minCount);
            lootObj.addProperty("max_count", loot.maxCount);
            lootArray.add(lootObj);
        }
        entry.add("dungeon_loot", lootArray);


        // Nests everything one level down, giving {"deepunderworld": {...}}.
        root.add(fileConfigName, entry);
        return root;
    }

    /**
     * 从 JSON 对象反序列化
     */
    public void deserialize(JsonObject data) {
        // Gson yields null for an empty file, which lands here and keeps all defaults.
        if (data == null) {
            DeepUnderWorld.LOGGER.error("DeepUnderWorld Config file was empty!");
            return;
        }

        try {
            // 获取主要配置对象
            JsonObject configObj = data.getAsJsonObject(fileConfigName);
            if (configObj == null) {
                DeepUnderWorld.LOGGER.warn("DeepUnderWorld Config missing main entry, using defaults");
                return;
            }

            // 解析传送门天数限制
            underworld_portal_unlock_day = getInt(configObj, "underworld_portal_unlock_day", 1, 1, 36500);
            nether_portal_unlock_day = getInt(configObj, "nether_portal_unlock_day", 1, 1, 36500);
            DeepUnderWorld.LOGGER.info("\u2705 \u4f20\u9001\u95e8\u5929\u6570\u9650\u5236\uff1a\u5730\u4e0b\u4e16\u754c\u7b2c {} \u5929\uff0c\u5730\u72f1\u7b2c {} \u5929", underworld_portal_unlock_day, nether_portal_unlock_day);

            // 解析矿物配置
            if (configObj.has("ores")) {
                JsonArray oreArray = configObj.getAsJsonArray("ores");
                // The list is replaced before the loop, so an empty array gives an empty list. An
                // element that throws leaves only the entries added before it.
                ores = new ArrayList<>();

                for (int i = 0; i < oreArray.size(); i++) {
                    // Each element must be a JSON object; anything else throws and ends the whole
                    // parse.
                    JsonObject oreObj = oreArray.get(i).getAsJsonObject();
                    OreConfigEntry ore = new OreConfigEntry();

                    ore.namespace = getString(oreObj, "namespace", "minecraft");
                    ore.name = getString(oreObj, "name", "diamond_ore");
                    // Out-of-range values are clamped, for example a size of 100 becomes 64.
                    ore.size = getInt(oreObj, "size", 5, 1, 64);
                    ore.count = getInt(oreObj, "count", 10, 1, 100);
                    ore.minY = getInt(oreObj, "min_y", -60, -64, 300);
                    ore.maxY = getInt(oreObj, "max_y", 260, -64, 320);

                    // 验证 Y 坐标范围
                    if (ore.minY > ore.maxY) {
                        int temp = ore.minY;
                        ore.minY = ore.maxY;
                        ore.maxY = temp;
                    }

                    ores.add(ore);
                }
                DeepUnderWorld.LOGGER.info("\u2705 \u5df2\u52a0\u8f7d {} \u79cd\u77ff\u7269\u914d\u7f6e", ores.size());
            }
            if (configObj.has("mobSpawn")) {
                JsonArray mobSpawnArray = configObj.getAsJsonArray("mobSpawn");
                mobSpawn = new ArrayList<>();
                for (int i = 0; i < mobSpawnArray.size(); i++) {
                    JsonObject mobObj = mobSpawnArray.get(i).getAsJsonObject();
                    SpawnConfigEntry mob = new SpawnConfigEntry();

                    mob.namespace = getString(mobObj, "namespace", "minecraft");
                    mob.name = getString(mobObj, "name", "witch");
                    mob.weight = getInt(mobObj, "weight", 5, 1, 50);
                    mob.minGroupSize = getInt(mobObj, "minGroupSize", 1, 1, 5);
                    // The lower bound of 2 means maxGroupSize is never below 2, even when the file
                    // says 1.
                    mob.maxGroupSize = getInt(mobObj, "maxGroupSize", 3, 2, 10);

                    // 验证组大小范围
                    if (mob.minGroupSize > mob.maxGroupSize) {
                        int temp = mob.minGroupSize;
                        mob.minGroupSize = mob.maxGroupSize;
                        mob.maxGroupSize = temp;
                    }

                    mobSpawn.add(mob);
                }
                DeepUnderWorld.LOGGER.info("\u2705 \u5df2\u52a0\u8f7d {} \u79cd\u602a\u7269\u914d\u7f6e", mobSpawn.size());
            }
            // 解析刷怪笼战利品配置
            if (configObj.has("dungeon_loot")) {
                JsonArray lootArray = configObj.getAsJsonArray("dungeon_loot");
                dungeonLoot = new ArrayList<>();

                for (int i = 0; i < lootArray.size(); i++) {
                    JsonObject lootObj = lootArray.get(i).getAsJsonObject();
                    LootConfigEntry loot = new LootConfigEntry();

                    loot.namespace = getString(lootObj, "namespace", "minecraft");
                    loot.name = getString(lootObj, "name", "diamond");
                    loot.weight = getInt(lootObj, "weight", 10, 1, 1000);
                    // Counts may be 0 here, unlike the other ranges.
                    loot.minCount = getInt(lootObj, "min_count", 1, 0, 64);
                    loot.maxCount = getInt(lootObj, "max_count", 1, 0, 64);

                    // 验证数量范围
                    if (loot.minCount > loot.maxCount) {
                        int temp = loot.minCount;
                        loot.minCount = loot.maxCount;
                        loot.maxCount = temp;
                    }

                    dungeonLoot.add(loot);
                }
                DeepUnderWorld.LOGGER.info("\u2705 \u5df2\u52a0\u8f7d {} \u79cd\u5237\u602a\u7b3c\u6218\u5229\u54c1\u914d\u7f6e", dungeonLoot.size());
            }

        } catch (Exception e) {
            // Values parsed before the error keep their new values, and the rest keep what they
            // held before.
            DeepUnderWorld.LOGGER.error("DeepUnderWorld Config Could not parse config file", e);
        }
    }

    /**
     * 辅助方法：从 JSON 对象获取字符串，带默认值
     */
    private String getString(JsonObject obj, String key, String defaultValue) {
        // A missing key gives the default. A present value that is not a primitive throws, and
        // deserialize's catch reports it.
        if (obj.has(key)) {
            return obj.get(key).getAsString();
        }
        return defaultValue;
    }

    /**
     * 辅助方法：从 JSON 对象获取整数，带默认值和范围限制
     */
    private int getInt(JsonObject obj, String key, int defaultValue, int min, int max) {
        if (obj.has(key)) {
            int value = obj.get(key).getAsInt();
            // Clamps to [min, max], for example 70 in 1..64 gives 64 and -5 gives 1; the default
            // is returned without clamping.
            return Math.max(min, Math.min(max, value));
        }
        return defaultValue;
    }

    /**
     * 获取矿物配置列表
     */
    public List<OreConfigEntry> getOres() {
        // Returns the live list, not a copy; because deserialize assigns new lists, a reference
        // taken before it keeps the old entries.
        return ores;
    }

    /**
     * 获取生物配置列表
     */

    public List<SpawnConfigEntry> getSpawns() {
        return mobSpawn;
    }

    /**
     * 获取刷怪笼战利品配置列表
     */
    public List<LootConfigEntry> getDungeonLoot() {
        return dungeonLoot;
    }
}
