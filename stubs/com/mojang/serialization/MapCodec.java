// Stand-in for DataFixerUpper's MapCodec: a named field (or a record of fields) inside a map; no encoding engine.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public class MapCodec<A> {
    private final String description;

    public MapCodec(String description) { this.description = description; }

    /** A codec with no fields that always gives the supplied value. */
    public static <A> MapCodec<A> unit(Supplier<A> value) { return new MapCodec<>("unit"); }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    @Override
    public String toString() { return description; }
}
