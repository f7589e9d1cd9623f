/*
 * Contract for weapons whose skills are picked by index. Implementers supply the weapon id, which
 * skills attack, charge support, implementation state, animation, duration and cooldown. The
 * defaults make lock-on follow isAttackSkill with a range of 8.0 and an angle of 20.0. They also
 * choose the icon texture and size per index.
 */
package cn.lanvovik.reverse_mc.item;

import net.minecraft.resources.ResourceLocation;

/**
 * 带技能的武器。
 */
public interface SkillWeaponItem {
    String skillWeaponId();

    boolean isAttackSkill(int skillIndex);

    default boolean isLockOnSkill(int skillIndex) {
        return isAttackSkill(skillIndex);
    }

    default double lockRangeForSkill(int skillIndex) {
        return 8.0D;
    }

    default double lockAngleForSkill(int skillIndex) {
        return 20.0D;
    }

    boolean hasChargeSystem();

    boolean isSkillImplemented(int skillIndex);

    String skillAnimationId(int skillIndex);

    int skillDurationTicks(int skillIndex);

    int baseCooldownTicks(int skillIndex);

    default ResourceLocation skillIconTexture(int skillIndex) {
        // The index is clamped to 1..3, so index 0 maps to skill1.png and index 5 maps to
        // skill3.png.
        return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/skill" + Math.max(1, Math.min(3, skillIndex)) + ".png");
    }

    default int skillIconWidth(int skillIndex) {
        // Index 3 gets a narrower, taller icon than all the other indexes.
        return skillIndex == 3 ? 256 : 288;
    }

    default int skillIconHeight(int skillIndex) {
        return skillIndex == 3 ? 436 : 376;
    }
}
