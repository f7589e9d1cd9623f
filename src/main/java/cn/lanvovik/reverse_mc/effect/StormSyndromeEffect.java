/*
 * A harmful mob effect defined only by its category and color, without tick logic.
 */
package cn.lanvovik.reverse_mc.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class StormSyndromeEffect extends MobEffect {
    public StormSyndromeEffect() {
        super(MobEffectCategory.HARMFUL, 0x4B0082);
    }

}
