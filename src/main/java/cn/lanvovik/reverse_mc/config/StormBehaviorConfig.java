/*
 * Holds two storm toggles in a NeoForge config spec and keeps a separate client-side copy of them.
 * snapshot() reads the live config values, receive() replaces the client copy, and
 * clientSnapshot() returns it. Until receive() runs, the client copy holds both flags as true, the
 * same as the spec defaults.
 */
package cn.lanvovik.reverse_mc.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class StormBehaviorConfig {

    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.BooleanValue GOLD_LOOK;
    private static final ModConfigSpec.BooleanValue GLITCH_ITEMS;
    /**
     * volatile so that a Snapshot stored by receive on one thread is seen by readers on another;
     * the record is replaced as a whole, never changed in place.
     */
    private static volatile Snapshot client = new Snapshot(true, true);

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        GOLD_LOOK = builder.comment("暴雨时黄金物品是否强制视角")
                .translation("gui.reverse_mc.storm.gold_look")
                .define("goldForcedLook", true);
        GLITCH_ITEMS = builder.comment("暴雨时是否乱码物品")
                .translation("gui.reverse_mc.storm.glitch_items")
                .define("glitchItems", true);
        SPEC = builder.build();
    }

    private StormBehaviorConfig() {
    }

    public static boolean goldLook() {
        return GOLD_LOOK.get();
    }

    public static boolean glitchItems() {
        return GLITCH_ITEMS.get();
    }

    public static Snapshot snapshot() {
        return new Snapshot(goldLook(), glitchItems());
    }

    public static Snapshot clientSnapshot() {
        return client;
    }

    public static void receive(Snapshot snapshot) {
        client = snapshot;
    }

    /**
     * synchronized so concurrent saves cannot interleave their two set calls before SPEC.save
     * writes the file.
     */
    public static synchronized void save(boolean goldLook, boolean glitchItems) {
        GOLD_LOOK.set(goldLook);
        GLITCH_ITEMS.set(glitchItems);
        SPEC.save();
    }

    public record Snapshot(boolean goldLook, boolean glitchItems) {
    }
}
