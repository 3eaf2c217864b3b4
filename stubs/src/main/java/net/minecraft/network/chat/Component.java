// Stand-in for the host (Minecraft): a chat text; a translatable key resolves from assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.ClasspathResources;

public final class Component {
    private static Map<String, String> language;
    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public String getString() {
        String pattern = language().get(key);
        // String.format accepts any specifier here, while Minecraft's translations accept only %s
        // forms and %%.
        return pattern == null ? key : String.format(Locale.ROOT, pattern, args);
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (URL file : ClasspathResources.list("assets", "/lang/en_us.json").values()) {
                try (InputStreamReader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return language;
    }

    /**
     * Gives the resolved text, unlike Minecraft, where a component's toString describes its
     * structure.
     */
    @Override
    public String toString() {
        return getString();
    }
}
