// Stand-in for Minecraft's MobEffect: an effect kind with its category.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;

    /**
     * The color is dropped, unlike Minecraft, which keeps it.
     */
    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    public boolean isBeneficial() { return category == MobEffectCategory.BENEFICIAL; }
}
