/*
 * Keeps the mod's storm state as per-level saved data: whether a storm is running, its timing,
 * identity, scheduling ticks and natural-storm settings. get fetches or creates the instance for a
 * level, load and save map each field to a same-named NBT key, and each setter marks the data
 * dirty so the server writes it on its next save. Two scheduling views coexist:
 * getDaysUntilNextStorm reads nextStormScheduledTick, while computeDaysUntilNextStorm keeps its
 * own repeating schedule in nextStormDayTick and stormCycleLength.
 */
package cn.lanvovik.reverse_mc.storm;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class StormData extends SavedData {
    private boolean stormActive;
    private long stormStartTime;
    private long stormDuration;
    private long stormEndTime;
    private long lastStormEndTime;
    private long stormId;
    private boolean lastStormWasStorm;
    private long nextStormScheduledTick;
    private long nextStormDayTick;   // 下一次风暴的“昼夜”时间戳（overworld day time）
    private long stormCycleLength;   // 风暴周期总长（overworld day time，单位 ticks）
    private boolean naturalStorm = true;  // 自然风暴是否启用，默认开启
    private long nextNaturalStormTick;    // 下一次自然风暴的 tick
    private boolean currentStormNatural;  // 当前活跃风暴是否为自然触发

    /**
     * Storage is per ServerLevel, so each dimension gets its own reverse_mc_storm file and
     * instance, and callers must pass the level whose state they want. The factory uses the
     * constructor when no file exists and load otherwise. The null data-fix type means no version
     * upgrade is applied.
     */
    public static StormData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(StormData::new, StormData::load, null), "reverse_mc_storm");
    }

    /**
     * Absent keys read as false or 0, so a tag that lacks a field yields the same value a fresh
     * instance would, except for naturalStorm.
     */
    public static StormData load(CompoundTag tag, HolderLookup.Provider registries) {
        StormData data = new StormData();
        data.stormActive = tag.getBoolean("stormActive");
        data.stormStartTime = tag.getLong("stormStartTime");
        data.stormDuration = tag.getLong("stormDuration");
        data.stormEndTime = tag.getLong("stormEndTime");
        data.lastStormEndTime = tag.getLong("lastStormEndTime");
        data.stormId = tag.getLong("stormId");
        data.lastStormWasStorm = tag.getBoolean("lastStormWasStorm");
        data.nextStormScheduledTick = tag.getLong("nextStormScheduledTick");
        data.nextStormDayTick = tag.getLong("nextStormDayTick");
        data.stormCycleLength = tag.getLong("stormCycleLength");
        // getBoolean returns false for a missing key. The contains check therefore keeps natural
        // storms on unless a saved false says otherwise.
        data.naturalStorm = !tag.contains("naturalStorm") || tag.getBoolean("naturalStorm");
        data.nextNaturalStormTick = tag.getLong("nextNaturalStormTick");
        data.currentStormNatural = tag.getBoolean("currentStormNatural");
        return data;
    }

    /**
     * Runs only for dirty data, which is why each setter calls setDirty. A field changed without
     * it may never reach disk.
     */
    @Override
    public @NotNull CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("stormActive", stormActive);
        tag.putLong("stormStartTime", stormStartTime);
        tag.putLong("stormDuration", stormDuration);
        tag.putLong("stormEndTime", stormEndTime);
        tag.putLong("lastStormEndTime", lastStormEndTime);
        tag.putLong("stormId", stormId);
        tag.putBoolean("lastStormWasStorm", lastStormWasStorm);
        tag.putLong("nextStormScheduledTick", nextStormScheduledTick);
        tag.putLong("nextStormDayTick", nextStormDayTick);
        tag.putLong("stormCycleLength", stormCycleLength);
        tag.putBoolean("naturalStorm", naturalStorm);
        tag.putLong("nextNaturalStormTick", nextNaturalStormTick);
        tag.putBoolean("currentStormNatural", currentStormNatural);
        return tag;
    }

    public boolean isStormActive()                           { return stormActive; }
    public void setStormActive(boolean active)               { this.stormActive = active; setDirty(); }
    public long getStormStartTime()                          { return stormStartTime; }
    public void setStormStartTime(long t)                    { this.stormStartTime = t; setDirty(); }
    public long getStormDuration()                           { return stormDuration; }
    public void setStormDuration(long d)                     { this.stormDuration = d; setDirty(); }
    public long getStormEndTime()                            { return stormEndTime; }
    public void setStormEndTime(long t)                      { this.stormEndTime = t; setDirty(); }
    public long getLastStormEndTime()                        { return lastStormEndTime; }
    public void setLastStormEndTime(long t)                  { this.lastStormEndTime = t; setDirty(); }
    public long getStormId()                                 { return stormId; }
    public void setStormId(long id)                          { this.stormId = id; setDirty(); }
    public boolean wasLastStorm()                            { return lastStormWasStorm; }
    public void setLastStormWasStorm(boolean b)              { this.lastStormWasStorm = b; setDirty(); }
    public long getNextStormScheduledTick()                  { return nextStormScheduledTick; }
    public void setNextStormScheduledTick(long t)            { this.nextStormScheduledTick = t; setDirty(); }
    public boolean isNaturalStorm()                          { return naturalStorm; }
    public void setNaturalStorm(boolean enabled)             { this.naturalStorm = enabled; setDirty(); }
    public long getNextNaturalStormTick()                    { return nextNaturalStormTick; }
    public void setNextNaturalStormTick(long t)              { this.nextNaturalStormTick = t; setDirty(); }
    public boolean isCurrentStormNatural()                   { return currentStormNatural; }
    public void setCurrentStormNatural(boolean b)            { this.currentStormNatural = b; setDirty(); }
    /**
     * Returns 0 while a storm is active or once the scheduled tick has passed, and -1 when the
     * tick is zero or negative. Otherwise it returns whole days rounded down: scheduled 50000 at
     * day time 1000 leaves 49000 ticks, which is 2 days.
     */
    public long getDaysUntilNextStorm(ServerLevel level) {
        if (stormActive) return 0;
        if (nextStormScheduledTick <= 0) return -1;
        long dayTicks = 24000L;
        long currentTime = level.getDayTime();
        long diff = nextStormScheduledTick - currentTime;
        if (diff <= 0) return 0;
        return diff / dayTicks;
    }
    public long getNextStormDayTick()                          { return nextStormDayTick; }
    public void setNextStormDayTick(long t)                    { this.nextStormDayTick = t; setDirty(); }
    public long getStormCycleLength()                          { return stormCycleLength; }
    public void setStormCycleLength(long t)                    { this.stormCycleLength = t; setDirty(); }

    /**
     * Unlike the getters, this changes and dirties the data. A zero cycle length defaults to
     * 120000 ticks (five 24000-tick days), and a zero next tick is set one cycle ahead. A past
     * next tick moves forward whole cycles: next 120000 at day time 250000 becomes 360000, leaving
     * 110000 ticks, reported as 4 days. The loop relies on a positive cycle length. If day time is
     * set backwards, the stored tick is kept, so the result can exceed one cycle.
     */
    public long computeDaysUntilNextStorm(ServerLevel level) {
        long ticksNow = level.getDayTime();
        long cycleLength = stormCycleLength;
        if (cycleLength == 0L) {
            cycleLength = 24000L * 5;
            this.stormCycleLength = cycleLength;
            setDirty();
        }
        long nextTick = nextStormDayTick;
        if (nextTick == 0L) {
            nextTick = ticksNow + cycleLength;
            this.nextStormDayTick = nextTick;
            setDirty();
        }
        while (ticksNow >= nextTick) {
            nextTick += cycleLength;
        }
        if (nextTick != nextStormDayTick) {
            this.nextStormDayTick = nextTick;
            setDirty();
        }
        long diff = nextTick - ticksNow;
        return diff / 24000L;
    }
}
