// Stand-in for Minecraft's OwnableEntity: an entity with an owner's UUID.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();

    LivingEntity getOwner();
}
