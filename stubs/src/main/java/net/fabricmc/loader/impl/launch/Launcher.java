// Stand-in for the host (the Fabric loader and the Minecraft server): reads fabric.mod.json from the classpath,
// creates each main entrypoint and calls onInitialize, then starts the server in the run folder. Mixins are not woven.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

public final class Launcher {
    private static boolean modsLoaded;

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        MinecraftServer server = launch(runDir);
        server.saveAll();
        System.out.println("Server started with " + server.getAllLevels().size() + " levels; stopping.");
    }

    /** Loads the mods once, then starts a server on the run folder's world. */
    public static MinecraftServer launch(Path runDir) throws Exception {
        loadMods(runDir);
        return startServer(runDir.resolve("world"));
    }

    public static synchronized void loadMods(Path runDir) throws Exception {
        if (modsLoaded) {
            return;
        }
        modsLoaded = true;
        List<JsonObject> mods = new ArrayList<>();
        for (URL file : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStreamReader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        Set<String> ids = new HashSet<>();
        mods.forEach(mod -> ids.add(mod.get("id").getAsString()));
        FabricLoader.getInstance().setup(runDir, ids);
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has("main")) {
                // Each main entry is read as a plain class name and built with its no-argument
                // constructor; Fabric also accepts entries written as objects with an adapter and
                // a value, which this stub cannot read.
                for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
    }

    public static MinecraftServer startServer(Path worldFolder) {
        MinecraftServer server = new MinecraftServer(worldFolder);
        server.start();
        return server;
    }
}
