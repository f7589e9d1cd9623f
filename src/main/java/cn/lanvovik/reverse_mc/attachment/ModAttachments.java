package cn.lanvovik.reverse_mc.attachment;

import cn.lanvovik.reverse_mc.MagicSuitcaseMod;

import com.mojang.serialization.Codec;

import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-player data. Every type here is saved with the player. The register must be attached to the
 * mod event bus before any holder resolves.
 */
public class ModAttachments {
    /**
     * The names below become the keys the values are saved under, so renaming one drops the values
     * already stored with players.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MagicSuitcaseMod.MODID);

    // ── 风暴症候群 ─────────────────────────────────────────────

    /**
     * The four syndrome values are kept through death (ModEvents.onPlayerClone copies them) and
     * synced to the owning client, which reads them for the HUD and the stage effects.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> STORM_SYNDROME_LEVEL =
            ATTACHMENTS.register("storm_syndrome_level", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT)
                    .sync(ByteBufCodecs.VAR_INT)
                    .build());

    /**
     * Like the level, this has no copyOnDeath, so it survives death only when copied by hand.
     * VAR_INT keeps small non-negative values short on the wire, but any negative value takes five
     * bytes.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> STORM_SYNDROME_TIMER =
            ATTACHMENTS.register("storm_syndrome_timer", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT)
                    .sync(ByteBufCodecs.VAR_INT)
                    .build());

    /**
     * Default 0 is what a player with no saved value gets, and also what a new player after
     * respawn gets unless the value is copied.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> STORM_SYNDROME_STAGE =
            ATTACHMENTS.register("storm_syndrome_stage", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT)
                    .sync(ByteBufCodecs.VAR_INT)
                    .build());

    /**
     * 0 means no action is banned.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> STORM_SYNDROME_BANNED_ACTION =
            ATTACHMENTS.register("storm_syndrome_banned_action", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT)
                    .sync(ByteBufCodecs.VAR_INT)
                    .build());

    /**
     * Rain exposure from 0 to 100. It is reset on death, so it is not copied; the client reads it
     * for the HUD.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Double>> STORM_RAIN_PROGRESS =
            ATTACHMENTS.register("storm_rain_progress", () -> AttachmentType.builder(() -> 0.0)
                    .serialize(Codec.DOUBLE)
                    .sync(ByteBufCodecs.DOUBLE)
                    .build());

    // ── 护盾 ─────────────────────────────────────────────────

    /**
     * The shield effect is lost on death, so the flag is not copied either.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> HAS_SHIELD =
            ATTACHMENTS.register("has_shield", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL)
                    .build());

    /**
     * The id of the storm that granted the shield; -1 means none.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> SHIELD_STORM_ID =
            ATTACHMENTS.register("shield_storm_id", () -> AttachmentType.builder(() -> -1L)
                    .serialize(Codec.LONG)
                    .build());

    /**
     * Ticks left before milk can lower the syndrome again.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> MILK_COOLDOWN =
            ATTACHMENTS.register("milk_cooldown", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT)
                    .build());

    /**
     * Its presence, not its value, marks the grant, so it is saved and kept through death.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Boolean>> HANDBOOK_GRANTED =
            ATTACHMENTS.register("handbook_granted", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL)
                    .copyOnDeath()
                    .build());

    // ── 手提箱回程信息 ─────────────────────────────────────────

    /**
     * The dimension id the player entered the suitcase world from. An empty string means no
     * return point is stored. The return point is kept through death.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<String>> RETURN_DIM =
            ATTACHMENTS.register("return_dim", () -> AttachmentType.builder(() -> "")
                    .serialize(Codec.STRING)
                    .copyOnDeath()
                    .build());

    /**
     * The block coordinates of the return point. They mean something only while RETURN_DIM is
     * non-empty, since the default 0 is also a valid coordinate.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> RETURN_X =
            ATTACHMENTS.register("return_x", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT)
                    .copyOnDeath()
                    .build());

    /**
     * Saved and kept through death together with RETURN_X and RETURN_Z, so the three always
     * describe the same point.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> RETURN_Y =
            ATTACHMENTS.register("return_y", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT)
                    .copyOnDeath()
                    .build());

    /**
     * Written and read as one point with RETURN_X and RETURN_Y. Setting only one of them moves the
     * return point to a mixed position.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> RETURN_Z =
            ATTACHMENTS.register("return_z", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT)
                    .copyOnDeath()
                    .build());

    /**
     * The facing name of the suitcase used, such as "north". An empty string falls back to north.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<String>> RETURN_FACING =
            ATTACHMENTS.register("return_facing", () -> AttachmentType.builder(() -> "")
                    .serialize(Codec.STRING)
                    .copyOnDeath()
                    .build());

    /**
     * Game time of the last suitcase teleport. Long.MIN_VALUE means no teleport has been made.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> LAST_TELEPORT_TIME =
            ATTACHMENTS.register("last_teleport_time", () -> AttachmentType.builder(() -> Long.MIN_VALUE)
                    .serialize(Codec.LONG)
                    .build());
}
