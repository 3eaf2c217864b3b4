// Stand-in for the host (the Fabric loader): the run folder, its config folder and the loaded mods.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("run");
    private final Set<String> loadedMods = new HashSet<>(Set.of("minecraft"));

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Called by the launcher before any mod is initialised. */
    public void setup(Path gameDir, Set<String> modIds) {
        this.gameDir = gameDir;
        loadedMods.addAll(modIds);
    }

    public Path getConfigDir() {
        Path configDir = gameDir.resolve("config");
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configDir;
    }

    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }
}
