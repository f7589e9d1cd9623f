// Stand-in for Minecraft's PotionContents: the effects a potion stack applies.
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(List<MobEffectInstance> customEffects) {
    public Iterable<MobEffectInstance> getAllEffects() { return customEffects; }
}
