// Stand-in for the host (Minecraft): a server with the Overworld, the Nether and each data/<ns>/dimension/<path>.json on the classpath;
// starting it posts NeoForge's ServerAboutToStartEvent and builds the loot tables.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.timeline.Timeline;
import net.minecraft.world.timeline.Timelines;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

public class MinecraftServer {
    private static final List<String> VANILLA_LOOT_TABLES = List.of("chests/simple_dungeon");
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();
    private final ClockManager clockManager = new ClockManager();
    private final DimensionDataStorage dataStorage;

    public MinecraftServer(Path worldFolder) {
        this.dataStorage = new DimensionDataStorage(worldFolder.resolve("data"));
    }

    public void start() {
        Registry<Timeline> timelines = registryAccess.add(new Registry<>(Registries.TIMELINE));
        Registry.register(timelines, Timelines.OVERWORLD_DAY, new Timeline(24000));
        Registry<Biome> biomes = registryAccess.add(new Registry<>(Registries.BIOME));
        readData("/worldgen/biome/").forEach((id, json) -> Registry.register(biomes, id, new Biome()));

        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new DimensionType(-64, 384, 1.0)));
        // Unlike Minecraft, no End level is created, so only these two and the data-defined
        // dimensions exist.
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new DimensionType(0, 256, 8.0)));
        Map<Identifier, JsonObject> dimensionTypes = readData("/dimension_type/");
        readData("/dimension/").forEach((id, json) -> {
            JsonObject type = dimensionTypes.get(Identifier.parse(json.get("type").getAsString()));
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            levels.put(key, new ServerLevel(this, key, new DimensionType(type.get("min_y").getAsInt(), type.get("height").getAsInt(), type.get("coordinate_scale").getAsDouble())));
        });

        // Listeners already see the levels and registries built above, while in NeoForge this
        // event fires before the server loads anything.
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));

        for (String path : VANILLA_LOOT_TABLES) {
            ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace(path));
            // Each listed vanilla table starts empty here, so it holds only what MODIFY listeners
            // add, while Minecraft's tables carry their vanilla pools.
            LootTable.Builder builder = LootTable.lootTable();
            LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, LootTableSource.VANILLA, registryAccess);
            lootTables.put(key, builder.build());
        }
    }

    /** The JSON files data/<ns>/<folder><path>.json on the classpath, by <ns>:<path>. */
    private static Map<Identifier, JsonObject> readData(String folder) {
        Map<Identifier, JsonObject> found = new LinkedHashMap<>();
        for (Map.Entry<String, URL> file : ClasspathResources.list("data", ".json").entrySet()) {
            String name = file.getKey();
            int at = name.indexOf(folder);
            if (at > 0 && name.indexOf('/', "data/".length()) == at) {
                Identifier id = Identifier.fromNamespaceAndPath(name.substring("data/".length(), at), name.substring(at + folder.length(), name.length() - ".json".length()));
                try (InputStreamReader reader = new InputStreamReader(file.getValue().openStream(), StandardCharsets.UTF_8)) {
                    found.put(id, JsonParser.parseReader(reader).getAsJsonObject());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return found;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ClockManager clockManager() {
        return clockManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public LootTable getLootTable(ResourceKey<LootTable> key) {
        return lootTables.getOrDefault(key, LootTable.lootTable().build());
    }

    /** Writes the saved data to the world folder. */
    public void saveAll() {
        dataStorage.saveAndJoin();
    }
}
