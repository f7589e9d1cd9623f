// Stand-in for Minecraft's HolderSet: a fixed list of holders.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    default boolean contains(Holder<T> holder) {
        // Matches by identical value too, unlike the game's holder-only test.
        for (Holder<T> h : this) if (h.equals(holder) || h.value() == holder.value()) return true;
        return false;
    }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return new HolderSet<>() {
            @Override
            public Iterator<Holder<T>> iterator() { return list.iterator(); }
        };
    }
}
