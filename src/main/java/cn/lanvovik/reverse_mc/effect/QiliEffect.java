/*
 * A beneficial mob effect that carries only a category and a color.
 */
package cn.lanvovik.reverse_mc.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class QiliEffect extends MobEffect {
    public QiliEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x9FE2FF);
    }
}
