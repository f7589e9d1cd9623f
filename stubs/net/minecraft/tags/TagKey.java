// Stand-in for Minecraft's TagKey: a named tag of a registry; its members are matched by registry id.
package net.minecraft.tags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private static final Map<String, TagKey<?>> INTERNED = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Predicate<ResourceLocation> members;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location, Predicate<ResourceLocation> members) {
        this.registry = registry;
        this.location = location;
        this.members = members;
    }

    /** The vanilla tags are built with their members (see BlockTags); tags are interned by registry and name. */
    @SuppressWarnings("unchecked")
    static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location, Predicate<ResourceLocation> members) {
        // The same registry and name return the first key, ignoring new members; Minecraft's
        // TagKey holds no members.
        return (TagKey<T>) INTERNED.computeIfAbsent(registry.location() + "#" + location, k -> new TagKey<>(registry, location, members));
    }

    /** Whether the registry entry with this id is in the tag. */
    public boolean contains(ResourceLocation id) { return id != null && members.test(id); }

    @Override
    public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
