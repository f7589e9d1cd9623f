/*
 * Builds a NeoForge config spec for the "red38" section: speed, acceleration, turning, pitch,
 * roll, lock range, durability, damage and timing values. All fields are filled once in the static
 * initializer, and SPEC is built last.
 */
package cn.lanvovik.reverse_mc.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Red38Config {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue MAX_SPEED;
    public static final ModConfigSpec.DoubleValue ACCELERATION;
    public static final ModConfigSpec.DoubleValue TURN_RATE;
    public static final ModConfigSpec.DoubleValue PITCH_LIMIT;
    public static final ModConfigSpec.DoubleValue ROLL_RATE;
    public static final ModConfigSpec.DoubleValue LOCK_RANGE;
    public static final ModConfigSpec.DoubleValue DURABILITY;
    public static final ModConfigSpec.DoubleValue GUN_DAMAGE;
    public static final ModConfigSpec.DoubleValue MISSILE_DAMAGE;
    public static final ModConfigSpec.IntValue GUN_INTERVAL;
    public static final ModConfigSpec.IntValue MISSILE_COOLDOWN;
    public static final ModConfigSpec.IntValue LOCK_TICKS;
    public static final ModConfigSpec.DoubleValue TAKEOFF_HEIGHT;

    static {
        // push and pop wrap every key in a "red38" section of the config file; keys defined after
        // pop would fall outside it.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("red38");
        // defineInRange takes key, default, min, max; for example maxSpeed defaults to 80 and the
        // spec accepts only 5 to 150, replacing an out-of-range value with the default.
        MAX_SPEED = b.defineInRange("maxSpeedBlocksPerSecond", 80.0D, 5.0D, 150.0D);
        ACCELERATION = b.defineInRange("accelerationBlocksPerSecondSquared", 5.0D, 0.1D, 40.0D);
        TURN_RATE = b.defineInRange("turnDegreesPerSecond", 35.0D, 2.0D, 120.0D);
        PITCH_LIMIT = b.defineInRange("pitchLimitDegrees", 45.0D, 5.0D, 80.0D);
        ROLL_RATE = b.defineInRange("rollDegreesPerSecond", 30.0D, 2.0D, 120.0D);
        LOCK_RANGE = b.defineInRange("lockRangeBlocks", 64.0D, 8.0D, 128.0D);
        DURABILITY = b.defineInRange("durability", 150.0D, 1.0D, 2000.0D);
        GUN_DAMAGE = b.defineInRange("gunDamage", 4.0D, 0.0D, 100.0D);
        MISSILE_DAMAGE = b.defineInRange("missileDamage", 16.0D, 0.0D, 200.0D);
        // The three tick-based settings are integers; at Minecraft's 20 ticks per second the
        // lockTicks default of 25 is 1.25 seconds.
        GUN_INTERVAL = b.defineInRange("gunIntervalTicks", 3, 1, 40);
        MISSILE_COOLDOWN = b.defineInRange("missileCooldownTicks", 35, 1, 200);
        LOCK_TICKS = b.defineInRange("lockTicks", 25, 1, 200);
        TAKEOFF_HEIGHT = b.defineInRange("takeoffHeightBlocks", 5.0D, 2.0D, 20.0D);
        b.pop();
        // SPEC can only be built after every define and the pop; the value fields read through
        // this spec once it is registered and loaded.
        SPEC = b.build();
    }

    private Red38Config() {
    }
}
