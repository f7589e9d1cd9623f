// Stand-in for Minecraft's EntityTypeTest: a type filter for entity queries.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> clazz) {
        return entity -> clazz.isInstance(entity) ? clazz.cast(entity) : null;
    }

    /** The entity as T, or null when it is not one. */
    T tryCast(B entity);
}
