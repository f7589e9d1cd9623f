// Stand-in for NeoForge's EntityStruckByLightningEvent: an entity is hit by a lightning bolt; cancelling spares it.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityStruckByLightningEvent extends EntityEvent implements ICancellableEvent {
    /**
     * The bolt is dropped here; NeoForge keeps it and returns it from getLightning().
     */
    public EntityStruckByLightningEvent(Entity entity, LightningBolt lightning) { super(entity); }
}
