// Stand-in for DataFixerUpper's RecordCodecBuilder: a record's fields, by codec (getters and constructor are not kept: nothing decodes here).
package com.mojang.serialization.codecs;

import java.util.List;
import java.util.function.Function;

import com.mojang.datafixers.Products;
import com.mojang.serialization.MapCodec;

public class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) { this.field = field; }

    @Override
    public String toString() { return field.toString(); }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, Applied<O>> builder) {
        Applied<O> record = builder.apply(new Instance<>());
        return new MapCodec<>("record" + record.fields());
    }

    /** The fields of a record (the constructor taking them is not kept: nothing decodes here). */
    public record Applied<O>(List<RecordCodecBuilder<O, ?>> fields) {}

    public static final class Instance<O> {
        private Instance() {}

        public <F1, F2> Products.P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new Products.P2<>(f1, f2);
        }
    }
}
