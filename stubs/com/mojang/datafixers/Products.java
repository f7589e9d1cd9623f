// Stand-in for DataFixerUpper's Products: the grouped fields of a record codec.
package com.mojang.datafixers;

import java.util.List;
import java.util.function.BiFunction;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class Products {
    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public RecordCodecBuilder.Applied<O> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            // Ignores the constructor, unlike DataFixerUpper.
            return new RecordCodecBuilder.Applied<>(List.of(f1, f2));
        }
    }
}
