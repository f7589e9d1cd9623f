// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type (vanilla ones here, the mod's from EntityAttributeCreationEvent).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static final AttributeSupplier LIVING = LivingEntity.createLivingAttributes().build();

    static {
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        SUPPLIERS.put(EntityType.ARMOR_STAND, LIVING);
    }

    /** The supplier for the type; types nobody registered get the plain living set. */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        synchronized (SUPPLIERS) {
            // Vanilla returns null for a type nobody registered instead of a fallback set.
            return SUPPLIERS.getOrDefault(type, LIVING);
        }
    }

    /** Sets a type's supplier; the loader passes on what EntityAttributeCreationEvent collected. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        synchronized (SUPPLIERS) {
            SUPPLIERS.put(type, supplier);
        }
    }
}
