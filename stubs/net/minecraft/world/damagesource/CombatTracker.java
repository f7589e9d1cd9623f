// Stand-in for Minecraft's CombatTracker: remembers the last damage a living entity took, for its death message.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private DamageSource lastSource;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    /**
     * Keeps only the last source, ignoring the amount; Minecraft keeps a list of combat entries.
     */
    public void recordDamage(DamageSource source, float damage) {
        this.lastSource = source;
    }

    public Component getDeathMessage() {
        if (lastSource == null) return Component.translatable("death.attack.generic", mob.getDisplayName());
        Entity killer = lastSource.getEntity();
        String key = "death.attack." + lastSource.getMsgId();
        return killer != null
                ? Component.translatable(key + ".player", mob.getDisplayName(), killer.getDisplayName())
                : Component.translatable(key, mob.getDisplayName());
    }
}
