/*
 * A harmful mob effect defined only by its category and color, without tick logic.
 */
package cn.lanvovik.reverse_mc.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ParalysisEffect extends MobEffect {
    public ParalysisEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFD66A);
    }
}
