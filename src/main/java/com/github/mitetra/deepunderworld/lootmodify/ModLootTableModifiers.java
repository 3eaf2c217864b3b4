/*
 * Adds one extra pool to the simple dungeon chest loot table. The pool is filled from the
 * configured dungeon loot list and only applies when the chest is in the
 * DeepUnderWorld.DEEP_UNDERWORLD dimension. register reads the list once, then registers a
 * listener on Fabric's loot table modify event. The listener ignores every other table and builds
 * a pool that rolls 1 to 3 times. It passes each config entry to addLootItem, which skips entries
 * whose mod is not loaded or whose item is not registered. Otherwise addLootItem adds the item
 * with its weight and count range.
 */
package com.github.mitetra.deepunderworld.lootmodify;

import com.github.mitetra.deepunderworld.DeepUnderWorld;
import com.github.mitetra.deepunderworld.config.Config;
import com.github.mitetra.deepunderworld.config.LootConfigEntry;

import java.util.List;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.advancements.predicates.LocationPredicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LocationCheck;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public class ModLootTableModifiers {

    /**
     * Identifier.parse with no namespace falls back to "minecraft", so this targets the vanilla
     * dungeon chest table.
     */
    private static final ResourceKey<LootTable> SIMPLE_DUNGEON_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE,
            Identifier.parse("chests/simple_dungeon")
    );

    /**
     * 注册所有战利品表修改事件（从配置读取）
     * @param config 配置对象
     */
    public static void register(Config config) {
        // 从配置读取战利品列表
        List<LootConfigEntry> lootList = config.getCommonConfig().getDungeonLoot();

        // This counts configured entries, not the ones that will later be added successfully.
        DeepUnderWorld.LOGGER.info("📋 刷怪笼战利品：共 {} 种", lootList.size());

        // 注册战利品表修改事件
        LootTableEvents.MODIFY.register((key, tableBuilder, source, holder) -> {
            // 只修改刷怪笼的战利品表
            if (!SIMPLE_DUNGEON_LOOT.equals(key)) {
                // Every other table passes through unchanged.
                return;
            }

            // 添加日志确认事件触发
            DeepUnderWorld.LOGGER.info("✅ 正在修改刷怪笼战利品表（仅地下世界生效）...");

            // 创建维度条件：仅地下世界生效
            LootPool.Builder poolBuilder = LootPool.lootPool()
                    .setRolls(UniformGenerator.between(1.0f, 3.0f))
                    .when(LocationCheck.checkLocation(
                            LocationPredicate.Builder.location()
                                    .setDimension(DeepUnderWorld.DEEP_UNDERWORLD)
                    ));

            // 循环添加所有配置的战利品项
            int addedCount = 0;
            // If every entry is skipped, the pool is still attached below, with no items to pick.
            for (LootConfigEntry lootConfig : lootList) {
                // Weights are relative within this pool: with two entries of weight 3 and 1, each
                // roll picks the first about three times in four.
                if (addLootItem(poolBuilder, lootConfig)) {
                    addedCount++;
                }
            }

            // 将修改后的池添加到表构建器
            tableBuilder.withPool(poolBuilder);

            // Compare addedCount here with the configured count logged earlier to see how many
            // entries were skipped.
            DeepUnderWorld.LOGGER.info("✅ 刷怪笼战利品表修改完成，添加了 {} 种物品（仅地下世界生效）", addedCount);
        });
    }

    /**
     * 添加单个物品到战利品池
     * @param poolBuilder 战利品池构建器
     * @param config 战利品配置
     * @return 是否添加成功
     */
    private static boolean addLootItem(LootPool.Builder poolBuilder, LootConfigEntry config) {
        // 检查 Mod 是否加载（避免缺少 Mod 时崩溃）
        if (!FabricLoader.getInstance().isModLoaded(config.namespace)) {
            // The namespace is used as the mod id, so an entry for an absent mod never reaches the
            // registry lookup.
            DeepUnderWorld.LOGGER.warn("  ⏭️  跳过 [{}]：Mod [{}] 未加载", config.name, config.namespace);
            // A skipped entry leaves the pool unchanged and is not counted.
            return false;
        }

        // 构建物品 ID
        Identifier itemId = Identifier.fromNamespaceAndPath(config.namespace, config.name);

        // 解析物品
        var itemHolder = BuiltInRegistries.ITEM.get(itemId).orElse(null);
        // The registry returns an empty Optional for an unregistered id, which becomes null here.
        if (itemHolder == null) {
            DeepUnderWorld.LOGGER.warn("  ⏭️  跳过 [{}]：找不到该物品", config.getFullId());
            return false;
        }

        // 获取 Item 对象
        Item item = itemHolder.value();

        // 添加到战利品池
        poolBuilder.add(LootItem.lootTableItem(item)
                .setWeight(config.weight)
                .apply(SetItemCountFunction.setCount(
                        UniformGenerator.between(config.minCount, config.maxCount)
                )));

        // The entry above yields a stack sized uniformly between minCount and maxCount each time
        // it is picked; for example, 2 and 5 give stacks of 2 to 5.
        DeepUnderWorld.LOGGER.info("  ✅ 添加战利品 [{}] 权重:{} 数量:{}-{}",
                config.getFullId(), config.weight, config.minCount, config.maxCount);
        // True only after the item has been added to the pool.
        return true;
    }
}
