// Stand-in for DataFixerUpper's Codec: names how a value is stored (primitive kinds, lists, fields); no encoding engine.
package com.mojang.serialization;

import java.util.List;

public interface Codec<A> {
    Codec<Boolean> BOOL = Codec.named("bool");
    Codec<Integer> INT = Codec.named("int");
    Codec<Long> LONG = Codec.named("long");
    Codec<Float> FLOAT = Codec.named("float");
    Codec<Double> DOUBLE = Codec.named("double");
    Codec<String> STRING = Codec.named("string");

    private static <A> Codec<A> named(String name) {
        return new Codec<>() {
            @Override
            public String toString() { return name; }
        };
    }

    /** A codec that stores nothing and always gives the value. */
    static <A> Codec<A> unit(A value) { return Codec.named("unit"); }

    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name + ": " + this); }

    default Codec<List<A>> listOf() { return Codec.named("list<" + this + ">"); }
}
