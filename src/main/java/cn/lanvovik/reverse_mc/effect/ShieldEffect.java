/*
 * A beneficial mob effect that carries only a category and a color.
 */
package cn.lanvovik.reverse_mc.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ShieldEffect extends MobEffect {
    public ShieldEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xBFFF);
    }
}
