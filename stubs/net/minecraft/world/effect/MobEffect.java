// Stand-in for Minecraft's MobEffect: an effect kind with its category and colour.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public boolean isBeneficial() { return category == MobEffectCategory.BENEFICIAL; }
}
