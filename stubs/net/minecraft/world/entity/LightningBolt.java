// Stand-in for Minecraft's LightningBolt: a bolt entity that lives a few ticks.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    /** On its first server tick a real bolt strikes what stands within 3 blocks (EntityStruckByLightningEvent; not cancelled, 5 lightning damage); it is gone after two ticks. */
    @Override
    public void tick() {
        super.tick();
        if (tickCount == 1 && !visualOnly && !level().isClientSide) {
            for (Entity e : level().getEntities(this, getBoundingBox().inflate(3.0), Entity::isAlive)) {
                // This only deals damage; Minecraft's thunderHit also sets the entity on fire.
                if (!NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(e, this)).isCanceled())
                    e.hurt(damageSources().lightningBolt(), 5.0F);
            }
        }
        if (tickCount >= 2) discard();
    }
}
