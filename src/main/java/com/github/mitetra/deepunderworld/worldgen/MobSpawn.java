/*
 * Adds configured mob spawn rules to the deep underworld biome just before the server starts.
 * register reads the spawn list from the common config and subscribes an instance to the NeoForge
 * event bus, so it has to run before the server starts. The handler copies the biome's current
 * info into a builder and passes each config entry to addSpawn. It then writes the built info back
 * through BiomeMutationHelper.
 */
package com.github.mitetra.deepunderworld.worldgen;

import com.github.mitetra.deepunderworld.DeepUnderWorld;
import com.github.mitetra.deepunderworld.config.Config;
import com.github.mitetra.deepunderworld.config.SpawnConfigEntry;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/**
 * 在地下世界生物群系中注入怪物生成规则（从配置读取）
 */
public class MobSpawn {

    private static final ResourceKey<Biome> DEEP_UNDERWORLD_BIOME = ResourceKey.create(
        Registries.BIOME,
        DeepUnderWorld.id("deep_underworld_biome")
    );

    /**
     * Set by register and iterated by the event handler; if register has not run first, the
     * handler's loop hits a null list.
     */
    private static List<SpawnConfigEntry> spawns;

    /**
     * 注册此类的事件监听器
     *
     * @param config 配置管理器
     */
    public static void register(Config config) {
        spawns = config.getCommonConfig().getSpawns();
        DeepUnderWorld.LOGGER.info("📋 地下世界生物生成：共 {} 种", spawns.size());
        NeoForge.EVENT_BUS.register(new MobSpawn());
    }

    /**
     * 服务器启动前事件监听 - 注入生物生成规则
     */
    @SubscribeEvent
    public void onServerAboutToStart(final ServerAboutToStartEvent event) {
        MinecraftServer server = event.getServer();

        var biomeRef = server.registryAccess()
            .lookupOrThrow(Registries.BIOME)
            .get(DEEP_UNDERWORLD_BIOME);

        if (biomeRef.isEmpty()) {
            DeepUnderWorld.LOGGER.warn("⚠️ 找不到生物群系 {}，跳过刷怪注入", DEEP_UNDERWORLD_BIOME.identifier());
            return;
        }

        var biomeHolder = biomeRef.get();
        Biome biome = biomeHolder.value();
        ModifiableBiomeInfo modifiable = biome.modifiableBiomeInfo();

        // The builder starts from modifiable.get(), the biome's current info, so spawns already
        // present stay and the configured ones are added beside them.
        ModifiableBiomeInfo.BiomeInfo.Builder builder = ModifiableBiomeInfo.BiomeInfo.Builder.copyOf(DEEP_UNDERWORLD_BIOME, modifiable.get());
        int added = 0;

        for (SpawnConfigEntry cfg : spawns) {
            if (addSpawn(builder, cfg)) {
                added++;
            }
        }

        // The loop only changed the builder; this call is what puts the additions on the biome,
        // and if reflection fails here it is only logged.
        BiomeMutationHelper.writeBack(modifiable, builder.build());
        DeepUnderWorld.LOGGER.info("✅ 地下世界生物刷怪注入完成，共 {} 种", added);
    }

    /**
     * 添加生物刷新规则到构建器
     */
    private static boolean addSpawn(ModifiableBiomeInfo.BiomeInfo.Builder builder, SpawnConfigEntry cfg) {
        // 检查 mod 是否加载
        if (!ModList.get().isLoaded(cfg.namespace)) {
            DeepUnderWorld.LOGGER.warn("⚠️ Mod {} 未加载，跳过生物 {}", cfg.namespace, cfg.name);
            // Returning false keeps the skipped entry out of the total that the handler logs.
            return false;
        }

        // The id is namespace:name from the config entry, e.g. namespace "minecraft" and name
        // "zombie" give minecraft:zombie; an unknown id gives an empty Optional, turned into null
        // below.
        Identifier entityId = Identifier.fromNamespaceAndPath(cfg.namespace, cfg.name);
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(entityId)
            .map(Holder::value)
            .orElse(null);

        if (entityType == null) {
            DeepUnderWorld.LOGGER.warn("⚠️ 找不到生物 {}", cfg.getFullId());
            return false;
        }

        // The category comes from the entity type, not from the config, so each mob joins the
        // spawn pool of its own category (monster, creature and so on).
        MobCategory category = entityType.getCategory();

        // Weight only counts relative to the other entries in the same category, and the group
        // size is drawn uniformly from minGroupSize to maxGroupSize.
        builder.getMobSpawnSettings().addSpawn(
            entityType,
            category,
            cfg.weight,
            UniformInt.of(cfg.minGroupSize, cfg.maxGroupSize)
        );

        DeepUnderWorld.LOGGER.info("  ✓ 注入刷怪 {} (分组: {}, 权重: {}, 数量: {}-{})",
            cfg.getFullId(), category, cfg.weight, cfg.minGroupSize, cfg.maxGroupSize);

        return true;
    }
}
