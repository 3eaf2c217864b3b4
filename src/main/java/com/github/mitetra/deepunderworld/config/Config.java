/*
 * Loads and saves CommonConfig as pretty-printed JSON in deepunderworld.json in the Fabric config
 * directory. load writes the defaults when the file is missing, and otherwise parses the file and
 * hands it to CommonConfig.deserialize. Read and write errors are logged, and the values already
 * held stay.
 */
package com.github.mitetra.deepunderworld.config;

import com.github.mitetra.deepunderworld.DeepUnderWorld;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class Config {
	private final CommonConfig commonConfig = new CommonConfig();
	final Gson gson = new GsonBuilder().setPrettyPrinting().create();

	public void load() {
		Path configPath = FabricLoader.getInstance().getConfigDir().normalize().resolve(DeepUnderWorld.MOD_ID + ".json");
		File config = configPath.toFile();
        if (!config.exists()) {
			DeepUnderWorld.LOGGER.warn("DeepUnderWorld Config not found, recreating default");
			// Writes the constructor defaults so the next start has a file to read.
			save();
		} else {
			try (BufferedReader reader = Files.newBufferedReader(configPath)) {
				// A malformed file is reported like an unreadable one, and the defaults stay.
				commonConfig.deserialize(gson.fromJson(reader, JsonObject.class));
			} catch (IOException | JsonParseException e) {
				DeepUnderWorld.LOGGER.error("DeepUnderWorld Could not read config from: " + configPath, e);
			}
		}
	}

	public void save() {
		Path configPath = FabricLoader.getInstance().getConfigDir().normalize().resolve(DeepUnderWorld.MOD_ID + ".json");
		try {
			// The whole file is rewritten from serialize; an IOException is logged and the file
			// may be left unwritten.
			BufferedWriter writer = Files.newBufferedWriter(configPath);
			gson.toJson(commonConfig.serialize(), JsonObject.class, writer);
			writer.close();
		} catch (IOException e) {
			DeepUnderWorld.LOGGER.error("DeepUnderWorld Could not write config to: " + configPath, e);
		}
	}

	/**
	 * Returns the one instance that load fills, for the registration code to read.
	 */
	public CommonConfig getCommonConfig() {
		return commonConfig;
	}
}
