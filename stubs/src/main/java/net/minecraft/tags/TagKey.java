// Stand-in for the host (Minecraft): a block tag, read from data/<ns>/tags/block/<path>.json on the classpath.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    private static final Map<Identifier, Set<Identifier>> BLOCK_TAGS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /** Whether the block is listed in this tag, directly or through a tag it names with '#'. */
    public boolean contains(Block block) {
        return blocksOf(location).contains(BuiltInRegistries.BLOCK.getKey(block));
    }

    private static Set<Identifier> blocksOf(Identifier tag) {
        Set<Identifier> cached = BLOCK_TAGS.get(tag);
        if (cached != null) {
            return cached;
        }
        Set<Identifier> blocks = new HashSet<>();
        String file = "data/" + tag.getNamespace() + "/tags/block/" + tag.getPath() + ".json";
        // Only the first matching file is read, while Minecraft merges the tag's file from every
        // pack unless replace is set.
        try (InputStream in = TagKey.class.getClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                for (JsonElement value : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("values")) {
                    // Minecraft also accepts object entries with an id and a required flag, but
                    // here each entry must be a string.
                    String id = value.getAsString();
                    if (id.startsWith("#")) {
                        blocks.addAll(blocksOf(Identifier.parse(id.substring(1))));
                    } else {
                        blocks.add(Identifier.parse(id));
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        BLOCK_TAGS.put(tag, blocks);
        return blocks;
    }
}
