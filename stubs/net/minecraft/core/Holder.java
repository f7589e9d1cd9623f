// Stand-in for Minecraft's Holder: a value, with the registry key it was registered under when it has one.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    default boolean is(ResourceKey<T> key) { return unwrapKey().filter(k -> k == key).isPresent(); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    // A holder of a value that is in no registry.
    record Direct<T>(T value) implements Holder<T> {}

    // A holder of a registered value: its key and the value.
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T value() { return value; }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
