// Stand-in for Minecraft's Registry: values kept by ResourceLocation, both ways, with a holder and an id per entry.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();
    private final Map<T, Integer> toNumber = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public <V extends T> V register(ResourceLocation id, V value) {
        // Silently overwrites an id already taken, where the game's registry throws on a duplicate
        // key and on any registration once frozen.
        byId.put(id, value);
        byValue.put(value, id);
        holders.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
        toNumber.putIfAbsent(value, toNumber.size());
        return value;
    }

    public ResourceLocation getKey(T value) { return byValue.get(value); }

    /**
     * Gives null for an unknown id, where the game's block, item and entity-type registries return
     * their default entry instead.
     */
    public T get(ResourceLocation id) { return byId.get(id); }

    public T get(ResourceKey<T> key) { return key == null ? null : byId.get(key.location()); }

    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Set<ResourceLocation> keySet() { return byId.keySet(); }

    public int getId(T value) {
        Integer n = toNumber.get(value);
        return n == null ? -1 : n;
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return Optional.ofNullable(holders.get(key.location()));
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key + ": " + key));
    }

    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = byValue.get(value);
        Holder.Reference<T> h = id == null ? null : holders.get(id);
        return h != null ? h : Holder.direct(value);
    }

    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return getHolder(k); }
        };
    }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }

    @Override
    public String toString() { return "Registry[" + key + "]"; }
}
