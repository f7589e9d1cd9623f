/*
 * Declares the mod's sound events in one NeoForge deferred register under the reverse_mc namespace
 * and exposes each one as a supplier for code that plays sounds. Every entry builds a
 * variable-range SoundEvent whose location equals its registry name, so each name also needs a key
 * in the mod's sounds definition before it can be heard. Static fields queue their registrations
 * in declaration order as the class loads. The SoundEvent objects are created later, when the
 * register is attached to the mod event bus and the sound registry event fires. A supplier read
 * before then has no value to return.
 */
package cn.lanvovik.reverse_mc.sound;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state. Loading the class is what queues every registration below, so the class
 * must be loaded before the registry event runs.
 */
public class ModSounds {
    /**
     * Declared first because the static initializers below use it, including the calls made
     * through red38. If it were moved further down, red38 would see null during class
     * initialization and throw.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "reverse_mc");

    /**
     * The first argument is the registry path and the second builds the event's location; both are
     * "storm_start", which gives reverse_mc:storm_start. createVariableRangeEvent ties hearing
     * distance to playback volume: 16 blocks at volume 1 or below, and 16 times the volume above
     * that, so volume 4 carries 64 blocks.
     */
    public static final Supplier<SoundEvent> STORM_START =
            SOUND_EVENTS.register("storm_start", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "storm_start")));

    public static final Supplier<SoundEvent> STORM_END =
            SOUND_EVENTS.register("storm_end", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "storm_end")));

    public static final Supplier<SoundEvent> FLAMBERGE_SKILL_THRUST =
            SOUND_EVENTS.register("flamberge_skill_thrust", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_skill_thrust")));

    public static final Supplier<SoundEvent> FLAMBERGE_SKILL_SLASH =
            SOUND_EVENTS.register("flamberge_skill_slash", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_skill_slash")));

    /**
     * The _a and _b variants are separate events with separate locations. Each needs its own
     * sounds definition entry and its own play call, because nothing here links the pair.
     */
    public static final Supplier<SoundEvent> FLAMBERGE_SKILL1_RELEASE_A =
            SOUND_EVENTS.register("flamberge_skill1_release_a", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_skill1_release_a")));

    public static final Supplier<SoundEvent> FLAMBERGE_SKILL1_RELEASE_B =
            SOUND_EVENTS.register("flamberge_skill1_release_b", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_skill1_release_b")));

    public static final Supplier<SoundEvent> FLAMBERGE_SKILL2_RELEASE_A =
            SOUND_EVENTS.register("flamberge_skill2_release_a", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_skill2_release_a")));

    public static final Supplier<SoundEvent> FLAMBERGE_SKILL2_RELEASE_B =
            SOUND_EVENTS.register("flamberge_skill2_release_b", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_skill2_release_b")));

    public static final Supplier<SoundEvent> FLAMBERGE_SKILL3_RELEASE =
            SOUND_EVENTS.register("flamberge_skill3_release", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_skill3_release")));

    public static final Supplier<SoundEvent> DYNTAC_KICK_HIT =
            SOUND_EVENTS.register("dyntac_kick_hit", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "dyntac_kick_hit")));

    public static final Supplier<SoundEvent> DYNTAC_DOWN_KICK =
            SOUND_EVENTS.register("dyntac_down_kick", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "dyntac_down_kick")));

    public static final Supplier<SoundEvent> DYNTAC_SKILL1_RELEASE_A =
            SOUND_EVENTS.register("dyntac_skill1_release_a", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "dyntac_skill1_release_a")));

    public static final Supplier<SoundEvent> DYNTAC_SKILL1_RELEASE_B =
            SOUND_EVENTS.register("dyntac_skill1_release_b", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "dyntac_skill1_release_b")));

    public static final Supplier<SoundEvent> DYNTAC_SKILL2_RELEASE_A =
            SOUND_EVENTS.register("dyntac_skill2_release_a", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "dyntac_skill2_release_a")));

    public static final Supplier<SoundEvent> DYNTAC_SKILL2_RELEASE_B =
            SOUND_EVENTS.register("dyntac_skill2_release_b", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "dyntac_skill2_release_b")));

    public static final Supplier<SoundEvent> APPLE_PLACE =
            SOUND_EVENTS.register("apple_place", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "apple_place")));

    public static final Supplier<SoundEvent> APPLE_SKILL1_RELEASE_A =
            SOUND_EVENTS.register("apple_skill1_release_a", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "apple_skill1_release_a")));

    public static final Supplier<SoundEvent> APPLE_SKILL1_RELEASE_B =
            SOUND_EVENTS.register("apple_skill1_release_b", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "apple_skill1_release_b")));

    public static final Supplier<SoundEvent> APPLE_SKILL2_RELEASE_A =
            SOUND_EVENTS.register("apple_skill2_release_a", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "apple_skill2_release_a")));

    public static final Supplier<SoundEvent> APPLE_SKILL2_RELEASE_B =
            SOUND_EVENTS.register("apple_skill2_release_b", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "apple_skill2_release_b")));

    public static final Supplier<SoundEvent> APPLE_SKILL3_RELEASE =
            SOUND_EVENTS.register("apple_skill3_release", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "apple_skill3_release")));

    public static final Supplier<SoundEvent> FLOPPY_IMPRINT_TAKE =
            SOUND_EVENTS.register("floppy_imprint_take", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "floppy_imprint_take")));

    public static final Supplier<SoundEvent> ADZ_SKILL1_RELEASE_A =
            SOUND_EVENTS.register("adz_skill1_release_a", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "adz_skill1_release_a")));

    public static final Supplier<SoundEvent> ADZ_SKILL1_RELEASE_B =
            SOUND_EVENTS.register("adz_skill1_release_b", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "adz_skill1_release_b")));

    public static final Supplier<SoundEvent> ADZ_SKILL2_RELEASE_A =
            SOUND_EVENTS.register("adz_skill2_release_a", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "adz_skill2_release_a")));

    public static final Supplier<SoundEvent> ADZ_SKILL2_RELEASE_B =
            SOUND_EVENTS.register("adz_skill2_release_b", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "adz_skill2_release_b")));

    public static final Supplier<SoundEvent> ADZ_SKILL3_RELEASE =
            SOUND_EVENTS.register("adz_skill3_release", () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("reverse_mc", "adz_skill3_release")));

    /**
     * From here on each field goes through red38, which registers the name and builds the location
     * from that same string, so the two can never drift apart. Every name must be unique within
     * SOUND_EVENTS, because DeferredRegister rejects a second registration under the same name.
     */
    public static final Supplier<SoundEvent> RED38_DEPLOY   = red38("red38_deploy");
    public static final Supplier<SoundEvent> RED38_CIRCLE   = red38("red38_circle");
    public static final Supplier<SoundEvent> RED38_LIFTOFF  = red38("red38_liftoff");
    public static final Supplier<SoundEvent> RED38_JET      = red38("red38_jet");
    public static final Supplier<SoundEvent> RED38_SONIC    = red38("red38_sonic");
    public static final Supplier<SoundEvent> RED38_WIND     = red38("red38_wind");
    public static final Supplier<SoundEvent> RED38_GUN      = red38("red38_gun");
    public static final Supplier<SoundEvent> RED38_SUMMON   = red38("red38_summon");
    public static final Supplier<SoundEvent> RED38_LAUNCH   = red38("red38_launch");
    public static final Supplier<SoundEvent> RED38_MISSILE  = red38("red38_missile");
    public static final Supplier<SoundEvent> RED38_LOCK     = red38("red38_lock");
    public static final Supplier<SoundEvent> RED38_EXPLODE  = red38("red38_explode");
    public static final Supplier<SoundEvent> RED38_SWITCH   = red38("red38_switch");
    public static final Supplier<SoundEvent> RED38_COLLISION= red38("red38_collision");

    /**
     * The lambda captures name, so the location is built from the same string when the registry
     * event later calls the supplier. The body uses nothing beyond the name, so it works for any
     * sound in this namespace.
     */
    private static Supplier<SoundEvent> red38(String name) {
        // Returns the register's own supplier, which resolves to the registered SoundEvent after
        // registration. The lambda runs during the registry event, not at class load.
        return SOUND_EVENTS.register(name,
            () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("reverse_mc", name)));
    }
}
