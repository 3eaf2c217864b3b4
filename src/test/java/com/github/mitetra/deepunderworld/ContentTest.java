/*
 * The config file must exist before TestHost.start, which is when it is read. The biome's
 * modifiable info is then fetched once and shared by the ore and spawn tests, whose expected
 * values are the file's values after clamping and swapping. The last test parses JSON into fresh
 * CommonConfig objects instead, so its inputs do not depend on the file written here.
 */
package com.github.mitetra.deepunderworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mitetra.deepunderworld.config.CommonConfig;
import com.github.mitetra.deepunderworld.config.Config;
import com.github.mitetra.deepunderworld.init.ModBlocks;
import com.github.mitetra.deepunderworld.init.ModItemGroups;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.feature.OreFeature;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A start with a config file of its own: ores, mob spawns, dungeon loot; the creative tab and the mantle. */
class ContentTest {
    private static ModifiableBiomeInfo.BiomeInfo biome;

    @BeforeAll
    static void start(@TempDir Path runDir) throws Exception {
        Files.createDirectories(runDir.resolve("config"));
        // Each list mixes one usable entry with entries that must be dropped: an ore from another
        // namespace, and names with no registered block or item. Sizes, weights and ranges are out
        // of bounds or reversed on purpose.
        Files.writeString(runDir.resolve("config/deepunderworld.json"), """
                {"deepunderworld": {
                  "ores": [
                    {"namespace": "minecraft", "name": "diamond_ore", "size": 100, "count": 3, "min_y": 310, "max_y": -100},
                    {"namespace": "othermod", "name": "other_ore"},
                    {"namespace": "minecraft", "name": "no_such_ore"}],
                  "mobSpawn": [{"namespace": "minecraft", "name": "witch", "weight": 80, "minGroupSize": 4, "maxGroupSize": 1}],
                  "dungeon_loot": [
                    {"namespace": "minecraft", "name": "nether_wart", "weight": 3, "min_count": 1, "max_count": 2},
                    {"namespace": "minecraft", "name": "no_such_item"},
                    {"namespace": "minecraft", "name": "shulker_shell", "weight": 2, "min_count": 2, "max_count": 1}]}}
                """);
        TestHost.start(runDir);
        biome = TestHost.server.registryAccess().lookupOrThrow(Registries.BIOME)
                .get(DeepUnderWorld.id("deep_underworld_biome")).orElseThrow().value().modifiableBiomeInfo().get();
    }

    @Test
    void oresAreClampedSwappedAndUnknownOnesSkipped() {
        List<Holder<PlacedFeature>> ores = biome.generationSettings().getFeatures(GenerationStep.Decoration.UNDERGROUND_ORES);
        // Only diamond_ore survives; other_ore and no_such_ore leave no feature.
        assertEquals(1, ores.size());
        PlacedFeature placed = ores.get(0).value();
        OreFeature ore = (OreFeature) placed.feature().value();
        assertEquals(Blocks.DIAMOND_ORE.defaultBlockState(), ore.state());
        // The configured size of 100 is capped at 64.
        assertEquals(64, ore.size());
        assertTrue(ore.target().test(Blocks.DEEPSLATE.defaultBlockState()));
        // The reversed and out-of-range heights 310 and -100 end up as -64 to 300, placed after a
        // count of 3 and a square spread.
        assertEquals(List.of(CountPlacement.of(3), InSquarePlacement.spread(),
                HeightRangePlacement.uniform(VerticalAnchor.absolute(-64), VerticalAnchor.absolute(300)), BiomeFilter.biome()), placed.placement());
    }

    @Test
    void mobSpawnIsClampedAndSwapped() {
        // The test expects weight 80 to come out as 50 and the reversed group sizes 4 and 1 to
        // come out as 2 to 4.
        assertEquals(List.of(new MobSpawnSettings.SpawnerData(EntityType.WITCH, 50, 2, 4)), biome.mobSpawnSettings().getMobs(MobCategory.MONSTER));
    }

    @Test
    void dungeonLootRollsOnlyInTheDeepUnderworld() {
        LootTable table = TestHost.server.getLootTable(ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("chests/simple_dungeon")));
        ServerLevel deep = TestHost.server.getLevel(DeepUnderWorld.DEEP_UNDERWORLD);
        Map<Item, Integer> rolled = new HashMap<>();
        // 3000 rolls are enough to measure the weight ratio. The map counts stacks per item, not
        // item totals.
        for (int i = 0; i < 3000; i++) {
            for (ItemStack stack : table.getRandomItems(deep)) {
                // shulker_shell's reversed range of 2 to 1 is swapped, so every stack holds 1 or
                // 2.
                assertTrue(stack.getCount() == 1 || stack.getCount() == 2, stack.toString());
                rolled.merge(stack.getItem(), 1, Integer::sum);
            }
        }
        // no_such_item is dropped, and the deep underworld rolls must give nothing but the two
        // configured items.
        assertEquals(2, rolled.size(), rolled.toString());
        double ratio = rolled.get(Items.NETHER_WART) / (double) rolled.get(Items.SHULKER_SHELL);
        // Weights 3 and 2 give an expected stack ratio of 1.5; the window from 1.3 to 1.7 allows
        // for random spread.
        assertTrue(ratio > 1.3 && ratio < 1.7, "ratio " + ratio);
        for (int i = 0; i < 200; i++) {
            // The same table rolled with the overworld must give no stacks at all, checked 200
            // times.
            assertTrue(table.getRandomItems(TestHost.server.getLevel(Level.OVERWORLD)).isEmpty());
        }
    }

    @Test
    void creativeTabListsMantleThenRunes() {
        List<Item> expected = new ArrayList<>(List.of(ModBlocks.MANTLE_BLOCK.asItem(),
                ModBlocks.MITHRIL_RUNE_JIA_BLOCK.asItem(), ModBlocks.MITHRIL_RUNE_YI_BLOCK.asItem(), ModBlocks.MITHRIL_RUNE_BING_BLOCK.asItem(),
                ModBlocks.MITHRIL_RUNE_DING_BLOCK.asItem(), ModBlocks.MITHRIL_RUNE_WU_BLOCK.asItem(), ModBlocks.MITHRIL_RUNE_JI_BLOCK.asItem(),
                ModBlocks.MITHRIL_RUNE_GENG_BLOCK.asItem(), ModBlocks.MITHRIL_RUNE_XIN_BLOCK.asItem(), ModBlocks.MITHRIL_RUNE_REN_BLOCK.asItem(),
                ModBlocks.MITHRIL_RUNE_GUI_BLOCK.asItem(),
                ModBlocks.ADAMANTIUM_RUNE_JIA_BLOCK.asItem(), ModBlocks.ADAMANTIUM_RUNE_YI_BLOCK.asItem(), ModBlocks.ADAMANTIUM_RUNE_BING_BLOCK.asItem(),
                ModBlocks.ADAMANTIUM_RUNE_DING_BLOCK.asItem(), ModBlocks.ADAMANTIUM_RUNE_WU_BLOCK.asItem(), ModBlocks.ADAMANTIUM_RUNE_JI_BLOCK.asItem(),
                ModBlocks.ADAMANTIUM_RUNE_GENG_BLOCK.asItem(), ModBlocks.ADAMANTIUM_RUNE_XIN_BLOCK.asItem(), ModBlocks.ADAMANTIUM_RUNE_REN_BLOCK.asItem(),
                ModBlocks.ADAMANTIUM_RUNE_GUI_BLOCK.asItem()));
        // asItem() returns AIR for a block without an item, so this catches the mantle or a rune
        // losing its BlockItem. The expected list has 21 items.
        assertTrue(expected.stream().noneMatch(item -> item == Items.AIR));
        // The comparison is ordered, so reordering the tab's entries fails it.
        assertEquals(expected, ModItemGroups.DEEP_UNDER_WORLD_TAB.getDisplayItems().stream().map(ItemStack::getItem).toList());
        assertEquals(ModItemGroups.DEEP_UNDER_WORLD_TAB, net.minecraft.core.registries.BuiltInRegistries.CREATIVE_MODE_TAB
                .get(DeepUnderWorld.id("deep_under_world")).orElseThrow().value());
        assertEquals("Deep Under World", ModItemGroups.DEEP_UNDER_WORLD_TAB.getDisplayName().getString());
    }

    @Test
    void mantleBurnsOnlyLivingEntities() {
        ServerLevel deep = TestHost.server.getLevel(DeepUnderWorld.DEEP_UNDERWORLD);
        // The mantle is placed at y 63, so an entity at y 64 stands on its top face.
        deep.setBlock(new BlockPos(0, 63, 0), ModBlocks.MANTLE_BLOCK.defaultBlockState(), 3);
        Entity living = new LivingEntity(EntityType.WITCH, deep);
        Entity item = new Entity(EntityType.ITEM, deep);
        for (Entity entity : new Entity[]{living, item}) {
            entity.setPos(0.5, 64, 0.5);
            entity.tick();
        }
        // 160 ticks is 8 seconds at 20 ticks per second, while the item entity stays unlit.
        assertEquals(160, living.getRemainingFireTicks());
        assertEquals(0, item.getRemainingFireTicks());
    }

    @Test
    void configClampsSwapsAndStopsAtABadValue() throws Exception {
        CommonConfig config = new CommonConfig();
        config.deserialize(JsonParser.parseString("""
                {"deepunderworld": {"underworld_portal_unlock_day": 0, "nether_portal_unlock_day": 99999,
                  "dungeon_loot": [{"name": "diamond", "min_count": 70, "max_count": 9}]}}
                """).getAsJsonObject());
        // Day 0 is raised to 1 and 99999 is lowered to 36500. The reversed, oversized loot counts
        // 70 and 9 end up as 9 to 64.
        assertEquals(1, config.underworld_portal_unlock_day);
        assertEquals(36500, config.nether_portal_unlock_day);
        assertEquals(9, config.getDungeonLoot().get(0).minCount);
        assertEquals(64, config.getDungeonLoot().get(0).maxCount);

        CommonConfig broken = new CommonConfig();
        broken.deserialize(JsonParser.parseString("""
                {"deepunderworld": {"ores": [{"name": "iron_ore"}, {"name": "gold_ore", "size": "big"}, {"name": "never_read"}],
                  "mobSpawn": [{"name": "zombie"}], "dungeon_loot": []}}
                """).getAsJsonObject());
        // Parsing stops at gold_ore's non-numeric size. iron_ore, read before it, is kept with its
        // default max_y of 260, and never_read is dropped. The later keys keep their defaults: the
        // spawn is still witch and the loot still has two entries.
        assertEquals(List.of("iron_ore"), broken.getOres().stream().map(ore -> ore.name).toList());
        assertEquals(260, broken.getOres().get(0).maxY);
        assertEquals("witch", broken.getSpawns().get(0).name);
        assertEquals(2, broken.getDungeonLoot().size());

        CommonConfig empty = new CommonConfig();
        // Gson turns an empty string into null, so this passes null and expects every default to
        // stay.
        empty.deserialize(new com.google.gson.Gson().fromJson("", JsonObject.class));
        assertEquals("diamond_ore", empty.getOres().get(0).name);
        assertEquals(2, empty.getDungeonLoot().size());
        assertEquals(1, empty.getSpawns().get(0).maxGroupSize);

        // a file broken by a hand edit is reported, and the defaults stay
        Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("deepunderworld.json"), "{\"deepunderworld\": {\"ores\": [");
        // The file is rewritten after the host has started, so only this new Config reads the
        // truncated text.
        Config malformed = new Config();
        malformed.load();
        assertEquals("diamond_ore", malformed.getCommonConfig().getOres().get(0).name);
    }
}
