// Stand-in for the host (Minecraft): the server's saved data, read from and written to <world>/data/<ns>/<path>.json through each type's codec.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    private Path file(SavedDataType<?> type) {
        // Data is kept as JSON here, unlike Minecraft, which keeps it as compressed NBT .dat files
        // and runs data fixes on load.
        return dataFolder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) cache.get(type);
        if (data == null) {
            Path file = file(type);
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    data = type.codec().decode(JsonParser.parseReader(reader));
                    data.setDirty(false);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else {
                data = type.constructor().get();
            }
            cache.put(type, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        cache.forEach((type, data) -> {
            if (data.isDirty()) {
                try {
                    Files.createDirectories(file(type).getParent());
                    Files.writeString(file(type), ((SavedDataType<SavedData>) type).codec().encode(data).toString());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                data.setDirty(false);
            }
        });
    }
}
