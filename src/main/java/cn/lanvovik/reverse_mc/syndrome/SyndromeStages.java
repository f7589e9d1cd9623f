package cn.lanvovik.reverse_mc.syndrome;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * The syndrome stages 0-9, their durations and the action-ban IDs.
 */
public final class SyndromeStages {

    private SyndromeStages() {}

    public static final int STAGE_LEVEL5 = 0;
    /**
     * IMPLEMENTED and the shuffle pool are sized from this, so raising it needs new handlers,
     * timers and switch cases.
     */
    public static final int STAGE_COUNT  = 9;   // stages 1..9; stage 0 is separate

    // Index = stage id (0-9): ticks the stage runs.
    private static final int[] TIMER_TICKS = {
            30 * 20,    // 0   30s
            60 * 20,    // 1   60s
            30 * 20,    // 2   30s
            60 * 20,    // 3   60s
            40 * 20,    // 4   40s
            180 * 20,   // 5  180s
            50 * 20,    // 6   50s
            30 * 20,    // 7   30s
            50 * 20,    // 8   50s
            60 * 20,    // 9   60s
    };

    /** Which stages have a handler in {@link SyndromeStageHandlers}. */
    private static final boolean[] IMPLEMENTED = new boolean[STAGE_COUNT + 1];
    static { for (int id = 1; id <= STAGE_COUNT; id++) IMPLEMENTED[id] = true; }

    /**
     * The bounds check comes first so ids outside 1 to 9 return false instead of indexing out of
     * range.
     */
    public static boolean isImplemented(int stageId) {
        return stageId >= 1 && stageId <= STAGE_COUNT && IMPLEMENTED[stageId];
    }

    /** Ticks a stage runs. */
    public static int timerTicks(int stageId) { return TIMER_TICKS[stageId]; }

    /** Lang key for a stage's name. */
    public static String nameKey(int stageId) {
        // Both branches give the same key form, so stage 0 yields stage_0.
        return stageId == 0 ? "syndrome.reverse_mc.stage_0"
                : "syndrome.reverse_mc.stage_" + stageId;
    }

    // ── Selectable ban entries ──────────────────────────────────────────

    /** Action IDs eligible for the action-ban stage. */
    public static final int BAN_ATTACK     = 1;
    public static final int BAN_JUMP       = 3;
    public static final int BAN_MINE       = 4;
    public static final int BAN_OPEN_INV   = 6;
    public static final int BAN_USE_SKILL  = 7;
    public static final int BAN_SPRINT     = 8;
    public static final int BAN_SNEAK      = 9;
    public static final int BAN_THROW      = 10;
    public static final int BAN_EAT        = 12;

    /**
     * IDs 2, 5 and 11 are not in the pool and are never picked by the ban stage.
     */
    public static final int[] BAN_IDS = {
            BAN_ATTACK, BAN_JUMP, BAN_MINE, BAN_OPEN_INV, BAN_USE_SKILL,
            BAN_SPRINT, BAN_SNEAK, BAN_THROW, BAN_EAT,
    };
    public static final int BAN_COUNT = BAN_IDS.length;

    /**
     * Roll the four stages for the current run: shuffle 1..9 and take the
     * first four.
     */
    public static int[] rollFourStages(RandomSource random) {
        List<Integer> pool = new ArrayList<>(STAGE_COUNT);
        for (int id = 1; id <= STAGE_COUNT; id++) pool.add(id);
        // Fisher-Yates shuffle over the whole pool.
        for (int i = 0; i < STAGE_COUNT; i++) {
            // j ranges from i to 8, so each id lands in each spot with equal chance; for example
            // at i = 7, nextInt(2) picks spot 7 or 8.
            int j = i + random.nextInt(STAGE_COUNT - i);
            Integer tmp = pool.get(i);
            pool.set(i, pool.get(j));
            pool.set(j, tmp);
        }
        // The four ids are distinct because they come from one shuffled pool of nine.
        return new int[] { pool.get(0), pool.get(1), pool.get(2), pool.get(3) };
    }

    /** Lang key for a ban-action ID's display name. */
    public static String banKey(int ban) {
        return "syndrome.reverse_mc.ban_" + ban;
    }
}
