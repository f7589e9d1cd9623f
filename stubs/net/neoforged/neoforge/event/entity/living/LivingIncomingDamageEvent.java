// Stand-in for NeoForge's LivingIncomingDamageEvent: damage about to reach an entity; the amount can change, cancelling stops it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/*
 * Not a LivingEvent here, and getEntity() is generic: the mod tests "event.getEntity() instanceof LivingEntity victim",
 * which Java 17 rejects when the expression's type is already LivingEntity. Assigned to a LivingEntity (or tested with
 * instanceof) it reads as the host's method does.
 */
public class LivingIncomingDamageEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;
    private float amount;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        this.entity = entity;
        this.source = source;
        this.amount = amount;
    }

    /** The entity being damaged, typed as the caller needs (a LivingEntity). */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T getEntity() { return (T) entity; }

    public DamageSource getSource() { return source; }

    public float getAmount() { return amount; }

    public void setAmount(float amount) { this.amount = amount; }
}
