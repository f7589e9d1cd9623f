/*
 * Declares the DynTAC 1973X, a rare single-stack weapon that answers the SkillWeaponItem queries
 * with per-skill settings. Skills 1 and 3 count as attacks, but only skill 1 reports as
 * implemented. Durations come from constants on DynTACSkillServer, while cooldowns are fixed tick
 * counts.
 */
package cn.lanvovik.reverse_mc.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

/**
 * DynTAC 1973X 技能武器。
 * <p>
 * 技能映射：<br>
 * - 技能 1（攻击）：已实现。
 * - 技能 2：占位。
 * - 技能 3（攻击）：占位，尚无动画。
 */
public class DynTAC1973XItem extends Item implements SkillWeaponItem {

    public DynTAC1973XItem() {
        super(new Properties().stacksTo(1).rarity(Rarity.RARE));
    }

    // ============ SkillWeaponItem ============

    @Override
    public String skillWeaponId() {
        return "dyn_tac_1973x";
    }

    @Override
    public boolean isAttackSkill(int skillId) {
        return skillId == 1 || skillId == 3;
    }

    @Override
    public boolean hasChargeSystem() {
        return true;
    }

    @Override
    public boolean isSkillImplemented(int skillId) {
        // 仅技能 1 已启用；技能 2 / 3 暂未启用。
        return skillId == 1;
    }

    @Override
    public String skillAnimationId(int skillId) {
        // Skill 3 returns a null animation id, and ids other than 1-3 fall back to skill 1's
        // animation.
        return switch (skillId) {
            case 1 -> "phoneskill1.new";
            case 2 -> "phoneskill2.new";
            case 3 -> null;  // 占位，未决定
            default -> "phoneskill1.new";
        };
    }

    @Override
    public int skillDurationTicks(int skillId) {
        return switch (skillId) {
            case 1 -> DynTACSkillServer.SKILL_DURATION_TICKS;
            case 2 -> DynTACSkillServer.SKILL2_DURATION_TICKS;
            case 3 -> DynTACSkillServer.SKILL_DURATION_TICKS;
            // Skill 3 and unknown ids reuse skill 1's duration.
            default -> DynTACSkillServer.SKILL_DURATION_TICKS;
        };
    }

    @Override
    public int baseCooldownTicks(int skillId) {
        return switch (skillId) {
            case 1 -> 200;    // 10s
            case 2 -> 400;    // 20s
            case 3 -> 1800;   // 90s
            default -> 200;
        };
    }

    @Override
    public ResourceLocation skillIconTexture(int skillId) {
        // The id is clamped into 1..3 before the path is built, so 0 or a negative id shows skill
        // 1's icon and 7 shows skill 3's.
        String n = String.valueOf(Math.max(1, Math.min(3, skillId)));
        return ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/gui/dyntac_skill" + n + ".png");
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // The equip animation replays only when the item type changes, so data updates on the same
        // weapon stack do not restart it.
        return !oldStack.is(newStack.getItem());
    }
}
