/*
 * Starts the mod the way the launcher does and checks, in a single test, what that start leaves
 * behind. It reads the config file written to the run folder, looks up blocks, items and
 * point-of-interest types in the registries, and then inspects the deep level, its biome and the
 * vanilla dungeon loot table on the running server.
 */
package com.github.mitetra.deepunderworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mitetra.deepunderworld.init.ModBlocks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start, through the launcher's path: fabric.mod.json, onInitialize, server start. */
class StartTest {
    @TempDir
    Path runDir;

    @Test
    void startRegistersEverythingAndRunsTheHooks() throws Exception {
        MinecraftServer server = TestHost.start(runDir);

        // The written config keeps every setting inside a deepunderworld object.
        JsonObject config = JsonParser.parseString(Files.readString(runDir.resolve("config/deepunderworld.json"))).getAsJsonObject().getAsJsonObject("deepunderworld");
        // These four checks pin the defaults on a first start: diamond_ore as the first ore, witch
        // as the first spawn, two dungeon loot entries and an unlock day of 1.
        assertEquals("diamond_ore", config.getAsJsonArray("ores").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("witch", config.getAsJsonArray("mobSpawn").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(2, config.getAsJsonArray("dungeon_loot").size());
        assertEquals(1, config.get("underworld_portal_unlock_day").getAsInt());

        // assertSame requires the registry to hold the very instances kept in ModBlocks, not equal
        // copies.
        assertSame(ModBlocks.MANTLE_BLOCK, BuiltInRegistries.BLOCK.get(DeepUnderWorld.id("mantle")).orElseThrow().value());
        assertSame(ModBlocks.MITHRIL_RUNE_GUI_BLOCK, BuiltInRegistries.BLOCK.get(DeepUnderWorld.id("mithril_rune_gui")).orElseThrow().value());
        assertSame(ModBlocks.RANDOM_ADAMANTIUM_PORTAL_BLOCK, BuiltInRegistries.BLOCK.get(DeepUnderWorld.id("random_adamantium_portal")).orElseThrow().value());
        // The rune's item must be a BlockItem linked both ways: from the item to the block and
        // from the block back to the same item.
        BlockItem runeItem = (BlockItem) BuiltInRegistries.ITEM.get(DeepUnderWorld.id("adamantium_rune_jia")).orElseThrow().value();
        assertSame(ModBlocks.ADAMANTIUM_RUNE_JIA_BLOCK, runeItem.getBlock());
        assertSame(runeItem, ModBlocks.ADAMANTIUM_RUNE_JIA_BLOCK.asItem());

        Map<Block, ResourceKey<PoiType>> pois = Map.of(
                ModBlocks.UNDERWORLD_PORTAL_BLOCK, DeepUnderWorld.UNDERWORLD_PORTAL_POI,
                ModBlocks.NETHER_PORTAL_BLOCK, DeepUnderWorld.NETHER_PORTAL_POI,
                ModBlocks.SPAWNPOINT_PORTAL_BLOCK, DeepUnderWorld.SPAWNPOINT_PORTAL_POI,
                ModBlocks.RANDOM_MITHRIL_PORTAL_BLOCK, DeepUnderWorld.RANDOM_MITHRIL_PORTAL_POI,
                ModBlocks.RANDOM_ADAMANTIUM_PORTAL_BLOCK, DeepUnderWorld.RANDOM_ADAMANTIUM_PORTAL_POI);
        // Each of the five portal blocks must have exactly two states, and every state must map to
        // that block's own POI type.
        pois.forEach((block, poi) -> {
            List<BlockState> states = block.getStateDefinition().getPossibleStates();
            assertEquals(2, states.size());
            states.forEach(state -> assertTrue(PoiTypes.forState(state).orElseThrow().is(poi), state + " -> " + poi));
        });

        // Obsidian's destroy speed must read 5.0, a tenth of vanilla's 50, so the start changes
        // it.
        assertEquals(5.0F, Blocks.OBSIDIAN.defaultBlockState().getDestroySpeed());

        ServerLevel deep = server.getLevel(DeepUnderWorld.DEEP_UNDERWORLD);
        // The deep level spans y -64 to 319, the same range as the vanilla overworld.
        assertEquals(-64, deep.getMinY());
        assertEquals(319, deep.getMaxY());

        // Reads the biome's settings through NeoForge's ModifiableBiomeInfo rather than from the
        // biome's own fields.
        ModifiableBiomeInfo.BiomeInfo biome = server.registryAccess().lookupOrThrow(Registries.BIOME)
                .get(DeepUnderWorld.id("deep_underworld_biome")).orElseThrow().value().modifiableBiomeInfo().get();
        // The first underground-ores feature must be an ore feature that places diamond ore,
        // matching the config's first ore.
        PlacedFeature ore = biome.generationSettings().getFeatures(GenerationStep.Decoration.UNDERGROUND_ORES).get(0).value();
        assertSame(Blocks.DIAMOND_ORE, ((OreFeature) ore.feature().value()).state().getBlock());
        // the defaults are used as they stand on the first start, before the file is ever read
        assertEquals(List.of(new MobSpawnSettings.SpawnerData(EntityType.WITCH, 5, 1, 1)), biome.mobSpawnSettings().getMobs(MobCategory.MONSTER));

        LootTable dungeon = server.getLootTable(ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("chests/simple_dungeon")));
        // Rolling the vanilla simple dungeon table in the deep level must yield at least one item.
        assertTrue(!dungeon.getRandomItems(deep).isEmpty());
    }
}
