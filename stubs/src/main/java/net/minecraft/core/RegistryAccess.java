// Stand-in for the host (Minecraft): the registries of a running server, by registry key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<Identifier, Registry<?>> registries = new HashMap<>();

    public <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key().identifier(), registry);
        return registry;
    }

    /**
     * Only added registries are found here, while a Minecraft server's access also holds the
     * built-in ones, such as blocks.
     */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = (Registry<T>) registries.get(key.identifier());
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.identifier());
        }
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        Registry<T> registry = (Registry<T>) registries.get(key.registry());
        return registry == null ? Optional.empty() : registry.get(key);
    }
}
