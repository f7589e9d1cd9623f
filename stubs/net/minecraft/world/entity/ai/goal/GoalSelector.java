// Stand-in for Minecraft's GoalSelector: goals by priority; each tick starts usable goals, ticks running ones, stops finished ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    /**
     * Sorts by priority, so lower numbers are tried first each tick; Minecraft keeps insertion
     * order and uses priority only to decide which goal may replace another.
     */
    public void addGoal(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void removeGoal(Goal goal) {
        entries.removeIf(e -> {
            if (e.goal != goal) return false;
            if (e.running) e.goal.stop();
            return true;
        });
    }

    public void tick() {
        List<Entry> snapshot = new ArrayList<>(entries);
        for (Entry e : snapshot) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.running = false;
                e.goal.stop();
            }
        }
        for (Entry e : snapshot) {
            if (!e.running && !blocked(e, snapshot) && e.goal.canUse()) {
                for (Entry other : snapshot) {
                    if (other.running && other.goal.isInterruptable() && overlaps(e, other)) {
                        other.running = false;
                        other.goal.stop();
                    }
                }
                e.running = true;
                e.goal.start();
            }
        }
        for (Entry e : snapshot) {
            if (e.running) e.goal.tick();
        }
    }

    private static boolean blocked(Entry e, List<Entry> all) {
        for (Entry other : all) {
            if (other != e && other.running && overlaps(e, other)
                    && (other.priority <= e.priority || !other.goal.isInterruptable())) {
                return true;
            }
        }
        return false;
    }

    private static boolean overlaps(Entry a, Entry b) {
        for (Goal.Flag f : a.goal.getFlags()) {
            if (b.goal.getFlags().contains(f)) return true;
        }
        return false;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
