/*
 * Adds ore features built from config entries to the underground-ores step of the deep underworld
 * biome just before the server starts. register keeps the Config and subscribes an instance to the
 * NeoForge event bus. The handler reads the ore list when the event fires and copies the biome's
 * current info into a builder. addOre adds one placed feature per usable entry, and the result is
 * written back through BiomeMutationHelper. Entries whose mod isn't loaded or whose block id is
 * unknown are logged and skipped.
 */
package com.github.mitetra.deepunderworld.worldgen;

import com.github.mitetra.deepunderworld.DeepUnderWorld;
import com.github.mitetra.deepunderworld.config.Config;
import com.github.mitetra.deepunderworld.config.OreConfigEntry;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.structure.templatesystem.AnyOfRuleTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockStateMatchTest;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/**
 * 在地下世界生物群系中手动注入 OreConfigEntry 配置的矿石
 */
public class ModOreGen {

    private static final ResourceKey<Biome> DEEP_UNDERWORLD_BIOME = ResourceKey.create(
        Registries.BIOME,
        DeepUnderWorld.id("deep_underworld_biome")
    );

    /**
     * The whole Config is kept rather than the ore list, so the list is fetched from it at event
     * time; register must run first or the handler fails on a null config.
     */
    private static Config config;

    /**
     * 注册此类的事件监听器
     *
     * @param oreConfig 配置管理器
     */
    public static void register(Config oreConfig) {
        config = oreConfig;
        NeoForge.EVENT_BUS.register(new ModOreGen());
    }

    /**
     * 服务器启动前事件监听 - 注入矿石特征
     */
    @SubscribeEvent
    public void onServerAboutToStart(final ServerAboutToStartEvent event) {
        MinecraftServer server = event.getServer();

        // 从注册表中获取目标 Biome
        var biomeRef = server.registryAccess()
            .lookupOrThrow(Registries.BIOME)
            .get(DEEP_UNDERWORLD_BIOME);

        // If the biome isn't in the registry, the handler returns before anything is copied or
        // written back.
        if (biomeRef.isEmpty()) {
            DeepUnderWorld.LOGGER.warn("⚠️ 找不到生物群系 {}，跳过矿物注入", DEEP_UNDERWORLD_BIOME.identifier());
            return;
        }

        var biomeHolder = biomeRef.get();
        Biome biome = biomeHolder.value();

        DeepUnderWorld.LOGGER.info("✅ 开始向地下世界生物群系注入配置矿物...");

        // 获取原始 BiomeInfo，并创建一个新 Builder 用于修改
        ModifiableBiomeInfo modifiable = biome.modifiableBiomeInfo();
        // Copying the current info keeps every existing feature, so the configured ores are added
        // on top of the biome's own generation settings.
        ModifiableBiomeInfo.BiomeInfo.Builder builder = ModifiableBiomeInfo.BiomeInfo.Builder.copyOf(DEEP_UNDERWORLD_BIOME, modifiable.get());
        int added = 0;

        // Each entry is handled on its own; a skipped entry doesn't stop later entries from being
        // added.
        for (OreConfigEntry cfg : config.getCommonConfig().getOres()) {
            if (addOre(builder, cfg)) {
                added++;
            }
        }

        // 回写
        BiomeMutationHelper.writeBack(modifiable, builder.build());

        DeepUnderWorld.LOGGER.info("✅ 地下世界矿物注入完成，共 {} 种", added);
    }

    /**
     * 添加矿石特征配置到构建器
     */
    private static boolean addOre(ModifiableBiomeInfo.BiomeInfo.Builder builder, OreConfigEntry cfg) {
        // 检查 mod 是否加载
        if (!ModList.get().isLoaded(cfg.namespace)) {
            DeepUnderWorld.LOGGER.warn("⚠️ Mod {} 未加载，跳过矿物 {}", cfg.namespace, cfg.name);
            // The skip returns false so the entry isn't counted in the total logged by the
            // handler.
            return false;
        }

        // Looks up namespace:name as a block id, e.g. minecraft:diamond_ore; an unknown id gives
        // an empty Optional, which becomes null here.
        Block oreBlock = BuiltInRegistries.BLOCK
            .get(Identifier.fromNamespaceAndPath(cfg.namespace, cfg.name))
            .map(Holder::value)
            .orElse(null);

        if (oreBlock == null) {
            DeepUnderWorld.LOGGER.warn("⚠️ 找不到矿物方块 {}", cfg.getFullId());
            return false;
        }

        // 创建 OreFeature
        OreFeature oreFeature = new OreFeature(
            new AnyOfRuleTest(List.of(
                new BlockStateMatchTest(Blocks.STONE.defaultBlockState()),
                new BlockStateMatchTest(Blocks.DEEPSLATE.defaultBlockState())
            )),
            oreBlock.defaultBlockState(),
            cfg.size
        );

        // 创建放置修饰符
        List<PlacementModifier> modifiers = List.of(
            CountPlacement.of(cfg.count),
            InSquarePlacement.spread(),
            HeightRangePlacement.uniform(
                VerticalAnchor.absolute(cfg.minY),
                VerticalAnchor.absolute(cfg.maxY)
            ),
            BiomeFilter.biome()
        );

        // 创建 PlacedFeature
        PlacedFeature placedFeature = new PlacedFeature(
            Holder.direct(oreFeature),
            modifiers
        );

        // 注入到生物群系构建器中
        builder.getGenerationSettings().addFeature(
            GenerationStep.Decoration.UNDERGROUND_ORES,
            Holder.direct(placedFeature)
        );

        // By this point the feature has been added: it replaces only the default states of stone
        // and deepslate, since BlockStateMatchTest matches exact states. It is tried count times
        // per chunk, spread across the chunk, at a uniform height between the absolute minY and
        // maxY, and BiomeFilter keeps it to biomes that list it. Holder.direct wraps the
        // unregistered feature and placed feature in place.
        DeepUnderWorld.LOGGER.info("  ✓ 注入矿物 {} (size={}, count={}, y={}~{})",
            cfg.getFullId(), cfg.size, cfg.count, cfg.minY, cfg.maxY);

        return true;
    }
}
