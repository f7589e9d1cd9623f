// Stand-in for Minecraft's RegistryAccess: a server's registries, the built-in ones plus data-driven ones kept here.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> dataRegistries = new LinkedHashMap<>();

    // The data-driven registries start empty; the server fills them from data (damage types, ...).
    public RegistryAccess() {
        add(Registries.DAMAGE_TYPE);
        add(Registries.ENCHANTMENT);
        add(Registries.JUKEBOX_SONG);
        add(Registries.STRUCTURE);
    }

    private <T> void add(ResourceKey<? extends Registry<T>> key) {
        dataRegistries.put(key, new Registry<T>(key));
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> r = dataRegistries.get(key);
        // Data-driven keys other than the four added in the constructor, biomes for one, find
        // nothing here and give empty, where the game has them.
        if (r == null) r = BuiltInRegistries.REGISTRY.get(key.location());
        return Optional.ofNullable((Registry<E>) r);
    }

    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registryOrThrow(key).asLookup();
    }
}
