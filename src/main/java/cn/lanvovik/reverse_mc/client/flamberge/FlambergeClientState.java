/*
 * Holds client-side state for weapon skills: the selected skill per weapon, per-weapon cooldowns
 * with smooth anchor-based countdowns, the skill 3 charge count, and the one skill currently being
 * performed. Network callbacks feed it: onCooldownSync and onChargeSync store server values, and
 * onSkillPayload starts or stops the active skill and plays its player animation. tick must run
 * each client tick to end an active skill locally once its duration has passed, and the getters
 * serve HUD and render code. Selection and cooldown lookups key on the local player's main-hand
 * weapon, while the active skill's duration resolves from the performing entity first.
 */
package cn.lanvovik.reverse_mc.client.flamberge;

import cn.lanvovik.reverse_mc.config.SkillCooldownConfig;
import cn.lanvovik.reverse_mc.entity.AppleEntity;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.item.SkillWeaponItem;
import cn.lanvovik.reverse_mc.network.FlambergeSkillPayload;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class FlambergeClientState {

    /**
     * 技能1 持续时长（tick）
     */
    public static final int SKILL_DURATION_TICKS = 23;

    /**
     * 技能1 冷却时长（tick）
     */
    public static final int SKILL_COOLDOWN_TICKS = 200;
    /**
     * Skill 2 and 3 timings in ticks; these are fallbacks, used only when no skill weapon is
     * found, since otherwise the weapon or the cooldown config supplies the value.
     */
    public static final int SKILL2_DURATION_TICKS = 100;
    public static final int SKILL2_COOLDOWN_TICKS = 400;

    public static final int SKILL3_DURATION_TICKS = 100;
    public static final int SKILL3_COOLDOWN_TICKS = 1800;
    /**
     * Charge needed for skill 3; onChargeSync also uses it as the upper clamp, so charge never
     * exceeds it.
     */
    public static final int SKILL3_CHARGE_REQUIRED = 5;

    /**
     * Keyed by skillWeaponId so each weapon remembers its own selection; a missing key reads as
     * skill 1.
     */
    private static final Map<String, Integer> SELECTED_SKILLS = new HashMap<>();
    /**
     * Per weapon ID, remaining cooldown ticks for skills 1, 2 and 3 at indices 0, 1 and 2, as last
     * received from the server; nothing here counts them down, so they change only in
     * onCooldownSync.
     */
    private static final Map<String, int[]> COOLDOWNS = new HashMap<>();
    /**
     * Per weapon ID, the fractional game time at which the matching COOLDOWNS values arrived, used
     * to interpolate the displayed countdown.
     */
    private static final Map<String, float[]> COOLDOWN_ANCHORS = new HashMap<>();
    /**
     * A single charge value shared by all weapons, unlike the per-weapon cooldowns.
     */
    private static int charge = 0;
    /**
     * These fields describe one active skill shared by all renderers; -1 means no actor or target,
     * and skillId keeps its last value after the skill ends.
     */
    private static boolean skillActive = false;
    private static int actorId = -1;
    private static int targetId = -1;
    private static int skillId = 1;
    /**
     * 技能开始时客户端的 gameTime，用于计算进度
     */
    private static long skillStartTick = 0L;

    /**
     * 当前执行技能的武器 ID（仅在 skillActive 期间有效）
     */
    private static String activeWeapon = "flamberge";

    /**
     * 当前技能动画句柄。不为 null 表示有动画正在播放。
     */
    private static IAnimation activeSkillAnim;

    private FlambergeClientState() {
    }

    // ── 武器识别 ─────────────────────────────────────────────────────────────

    public static String getActiveWeapon() {
        return activeWeapon;
    }

    /**
     * 当前技能是否为朱雀剑
     */
    public static boolean isFlambergeWeapon() {
        return "flamberge".equals(activeWeapon);
    }

    /**
     * 当前技能是否为戴纳克斯电弧发生器
     */
    public static boolean isDynTACWeapon() {
        return "dyn_tac_1973x".equals(activeWeapon);
    }

    /**
     * 当前技能是否为猹の苹果
     */
    public static boolean isAppleWeapon() {
        return "apple".equals(activeWeapon);
    }

    // ── 持有武器 ─────────────────────────────────────────────────────────────

    /**
     * 获取客户端本地玩家主手持有的 {@link SkillWeaponItem}，
     * 若未持有则返回 null。
     */
    public static SkillWeaponItem getHeldSkillWeapon() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;
        ItemStack held = mc.player.getMainHandItem();
        return held.getItem() instanceof SkillWeaponItem w ? w : null;
    }

    // ── 冷却 / 蓄力 ─────────────────────────────────────────────────────────

    /**
     * 当前主手技能武器 ID，未持有时为 flamberge。
     */
    private static String currentWeaponId() {
        // Falls back to the flamberge key when no skill weapon is held, so selection and cooldown
        // reads without one share the flamberge entry.
        SkillWeaponItem w = getHeldSkillWeapon();
        return w != null ? w.skillWeaponId() : "flamberge";
    }

    private static int[] currentCooldowns() {
        String wid = currentWeaponId();
        // Creates a zeroed array on first use, so an unseen weapon reads as having no cooldowns.
        return COOLDOWNS.computeIfAbsent(wid, k -> new int[3]);
    }

    private static float[] currentCooldownAnchors() {
        String wid = currentWeaponId();
        return COOLDOWN_ANCHORS.computeIfAbsent(wid, k -> new float[3]);
    }

    /**
     * 获取指定技能的最大冷却 tick 数。
     * 持有技能武器时从配置读取，否则回退到常量。
     *
     * @param skillId 技能 ID (1, 2, 3)
     */
    public static int getSkillCooldownTotal(int skillId) {
        SkillWeaponItem w = getHeldSkillWeapon();
        if (w != null) {
            return SkillCooldownConfig.getCooldownTicks(w, skillId);
        }
        // Any skill ID other than 2 or 3, including 0 or negative values, uses the skill 1
        // cooldown.
        return switch (skillId) {
            case 2 -> SKILL2_COOLDOWN_TICKS;
            case 3 -> SKILL3_COOLDOWN_TICKS;
            default -> SKILL_COOLDOWN_TICKS;
        };
    }

    /**
     * 当前武器下选中的技能（默认 1）。
     */
    public static int getSelectedSkill() {
        return SELECTED_SKILLS.getOrDefault(currentWeaponId(), 1);
    }

    /**
     * 设置当前武器下选中的技能（1-3）。
     */
    public static void setSelectedSkill(int skill) {
        // Clamps into 1..3, e.g. 0 stores 1 and 7 stores 3.
        SELECTED_SKILLS.put(currentWeaponId(), Math.max(1, Math.min(3, skill)));
    }

    public static int getSkillCooldown() {
        return currentCooldowns()[0];
    }

    public static int getSkill2Cooldown() {
        return currentCooldowns()[1];
    }

    public static int getSkill3Cooldown() {
        return currentCooldowns()[2];
    }

    /**
     * 技能1 冷却显示值（锚点模式平滑倒计时）。
     */
    public static float getSkillCooldownDisplay() {
        int[] cd = currentCooldowns();
        if (cd[0] <= 0) return 0.0f;
        // Subtracts the time elapsed since the sync anchor from the synced remaining ticks,
        // clamped at zero; e.g. 100 ticks synced at time 500.0 shows 79.5 at 520.5 and 0 from
        // 600.0 on. The integer check first returns exactly 0 when no cooldown is stored.
        return Math.max(0.0f, cd[0] - (fracGameTime() - currentCooldownAnchors()[0]));
    }

    /**
     * 技能2 冷却显示值（锚点模式平滑倒计时）。
     */
    public static float getSkill2CooldownDisplay() {
        int[] cd = currentCooldowns();
        if (cd[1] <= 0) return 0.0f;
        return Math.max(0.0f, cd[1] - (fracGameTime() - currentCooldownAnchors()[1]));
    }

    /**
     * 技能3 冷却显示值（锚点模式平滑倒计时）。
     */
    public static float getSkill3CooldownDisplay() {
        int[] cd = currentCooldowns();
        if (cd[2] <= 0) return 0.0f;
        return Math.max(0.0f, cd[2] - (fracGameTime() - currentCooldownAnchors()[2]));
    }

    private static float fracGameTime() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0.0f;
        // Adds the frame's partial tick to the whole-tick game time, giving a value that advances
        // smoothly between ticks; without a level the result is 0.
        return mc.level.getGameTime() + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    public static int getCharge() {
        return charge;
    }

    public static boolean isUnlimitedChargeEnabled() {
        SkillWeaponItem w = getHeldSkillWeapon();
        return w != null && SkillCooldownConfig.isUnlimitedChargeEnabled(w.skillWeaponId());
    }

    public static boolean isSkill3Available() {
        SkillWeaponItem w = getHeldSkillWeapon();
        // Weapons without a charge system skip the charge requirement; with no skill weapon held
        // the charge rule still applies.
        if (w != null && !w.hasChargeSystem()) return true;
        return getCharge() >= SKILL3_CHARGE_REQUIRED || isUnlimitedChargeEnabled();
    }

    public static boolean isOnCooldown() {
        return currentCooldowns()[0] > 0;
    }

    /**
     * 指定技能的冷却状态
     */
    public static boolean isOnCooldown(int skill) {
        int[] cd = currentCooldowns();
        // Unknown skill numbers read skill 1's slot.
        return switch (skill) {
            case 2 -> cd[1] > 0;
            case 3 -> cd[2] > 0;
            default -> cd[0] > 0;
        };
    }

    // ── 使用状态 ─────────────────────────────────────────────────────────────

    public static boolean isSkillActive() {
        return skillActive;
    }

    public static int getActorId() {
        return actorId;
    }

    public static int getTargetId() {
        return targetId;
    }

    public static int getSkillId() {
        return skillId;
    }

    public static long getSkillStartTick() {
        return skillStartTick;
    }

    public static IAnimation getActiveSkillAnim() {
        return activeSkillAnim;
    }

    /**
     * 获取当前技能的持续时长 tick 数。
     */
    public static int getSkillDurationTicks() {
        // Resolving from the performer means a remote player's skill uses that player's weapon
        // duration rather than the local player's.
        SkillWeaponItem w = resolveSkillWeapon();
        if (w != null) {
            return w.skillDurationTicks(skillId);
        }
        return switch (skillId) {
            case 2 -> SKILL2_DURATION_TICKS;
            case 3 -> SKILL3_DURATION_TICKS;
            default -> SKILL_DURATION_TICKS;
        };
    }

    /**
     * 解析当前技能使用的 {@link SkillWeaponItem}。
     * 优先从 actorId 对应实体获取，其次回退到客户端本地主手。
     */
    private static SkillWeaponItem resolveSkillWeapon() {
        Minecraft mc = Minecraft.getInstance();
        // With actorId at -1 no skill is in progress, so only the local main hand is tried.
        if (mc.level != null && actorId != -1) {
            Entity actor = mc.level.getEntity(actorId);
            if (actor instanceof LivingEntity living && living.getMainHandItem().getItem() instanceof SkillWeaponItem w) {
                return w;
            }
            // 猹の苹果：苹果实体本身视为 SkillWeaponItem（统一动画和技能时长逻辑）
            if (actor instanceof AppleEntity) {
                // The cast requires the registered apple item to be a SkillWeaponItem.
                return (SkillWeaponItem) ModItems.APPLE.get();
            }
        }
        return getHeldSkillWeapon();
    }

    /**
     * 获取当前技能动画进度 0.0~1.0，用于控制动画帧
     */
    public static float getSkillProgress() {
        Minecraft mc = Minecraft.getInstance();
        if (!skillActive || mc.level == null) return 0.0f;
        // Uses whole-tick game time, so progress steps once per tick; e.g. duration 23 with 10
        // ticks elapsed gives about 0.435. Negative elapsed, when game time is below the recorded
        // start, reads as 0.
        long elapsed = mc.level.getGameTime() - skillStartTick;
        if (elapsed < 0) return 0.0f;
        if (elapsed >= getSkillDurationTicks()) return 1.0f;
        return (float) elapsed / getSkillDurationTicks();
    }

    // ── Tick ─────────────────────────────────────────────────────────────────

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.isPaused()) return;
        // 技能状态本地终结：依据自己的 gameTime 检查是否超出动画持续时长
        if (skillActive && mc.level != null) {
            long elapsed = mc.level.getGameTime() - skillStartTick;
            // Ends the skill once its duration has elapsed even if no stop payload arrives, and
            // also when elapsed is negative because game time fell below the start; the reset
            // matches the stop branch of onSkillPayload.
            if (elapsed < 0 || elapsed >= getSkillDurationTicks()) {
                skillActive = false;
                actorId = -1;
                targetId = -1;
                activeWeapon = "flamberge";
                activeSkillAnim = null;
            }
        }
    }

    // ── 网络回调 ─────────────────────────────────────────────────────────────

    /**
     * 服务端冷却同步回调，三个值按技能编号对应（锚点模式）。
     */
    public static void onCooldownSync(String weaponId, int skill1Remaining, int skill2Remaining, int skill3Remaining) {
        // Writes under the given weapon ID rather than the held weapon, so cooldowns for a weapon
        // not in hand stay current; negative values clamp to 0.
        int[] cd = COOLDOWNS.computeIfAbsent(weaponId, k -> new int[3]);
        cd[0] = Math.max(0, skill1Remaining);
        cd[1] = Math.max(0, skill2Remaining);
        cd[2] = Math.max(0, skill3Remaining);
        // All three skills share one anchor taken at receipt, so each display value counts down
        // from its synced number starting now.
        float anchor = fracGameTime();
        float[] a = COOLDOWN_ANCHORS.computeIfAbsent(weaponId, k -> new float[3]);
        a[0] = anchor;
        a[1] = anchor;
        a[2] = anchor;
    }

    /**
     * 服务端蓄力数同步回调（仅影响技能3）
     */
    public static void onChargeSync(int chargeValue) {
        // Clamps into 0..SKILL3_CHARGE_REQUIRED, e.g. 9 becomes 5 and -2 becomes 0; unlimited
        // charge for the held weapon then pins it at 5.
        charge = Math.max(0, Math.min(SKILL3_CHARGE_REQUIRED, chargeValue));
        if (isUnlimitedChargeEnabled()) charge = SKILL3_CHARGE_REQUIRED;
    }

    public static void onSkillPayload(FlambergeSkillPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Payloads arriving before a level and player exist are dropped.
        if (mc.level == null || mc.player == null) return;

        // 猹の苹果技能包直接跳过
        if (mc.level.getEntity(payload.actorId()) instanceof AppleEntity) return;

        if (payload.start()) {
            // 技能开始：记录 gameTime 基准，启动进度计时
            skillActive = true;
            actorId = payload.actorId();
            targetId = payload.targetId();
            skillId = payload.skillId();
            // The start is this client's own game time at receipt, so progress and local expiry in
            // tick are measured from when this client received the skill.
            skillStartTick = mc.level.getGameTime();
            activeWeapon = "flamberge"; // 预设，下面按执行者主手武器覆盖

            Entity actor = mc.level.getEntity(actorId);
            // The performer's main hand decides the weapon; an entity that isn't living or holds
            // no skill weapon keeps the flamberge default.
            if (actor instanceof LivingEntity living && living.getMainHandItem().getItem() instanceof SkillWeaponItem w) {
                activeWeapon = w.skillWeaponId();
            }
            // 猹の苹果：按实体类型覆盖
            if (actor instanceof AppleEntity) {
                activeWeapon = "apple";
            }
            // Runs after actorId and skillId are set, since playAnimation reads both.
            playAnimation();
        } else {
            // 技能停止：清除客户端状态
            skillActive = false;
            actorId = -1;
            targetId = -1;
            activeWeapon = "flamberge";
            activeSkillAnim = null;
        }
    }

    private static void playAnimation() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Entity entity = mc.level.getEntity(actorId);
        // Only client players have an animation layer stack, so any other actor gets no animation.
        if (!(entity instanceof AbstractClientPlayer clientPlayer)) return;

        // 解析动画：从执行者主手的 SkillWeaponItem 获取动画名
        String animName = null;
        if (entity instanceof LivingEntity living && living.getMainHandItem().getItem() instanceof SkillWeaponItem w) {
            animName = w.skillAnimationId(skillId);
        }
        // A weapon that gives no animation for this skill ID plays nothing.
        if (animName == null) return;

        // Animation names resolve in the reverse_mc namespace; an unregistered name returns null
        // and nothing plays.
        IPlayable anim = PlayerAnimationRegistry.getAnimation(
                ResourceLocation.fromNamespaceAndPath("reverse_mc", animName));
        if (anim == null) return;

        try {
            AnimationStack stack = PlayerAnimationAccess.getPlayerAnimLayer(clientPlayer);
            // Starts a fresh animation instance and adds it at priority 0 on the player's layer
            // stack; activeSkillAnim keeps the handle.
            activeSkillAnim = anim.playAnimation();
            stack.addAnimLayer(0, activeSkillAnim);
        } catch (IllegalArgumentException ignored) {
            // If adding the layer throws IllegalArgumentException, the handle is cleared so
            // getActiveSkillAnim reports no animation.
            activeSkillAnim = null;
        }
    }
}
