package cn.lanvovik.reverse_mc.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Spawn placement predicate for KabankeluEntity, registered in MagicSuitcaseMod.
 */
public final class KabankeluSpawning {

    /**
     * Holds only the static predicate and is never instantiated.
     */
    private KabankeluSpawning() {
    }

    /**
     * The monster rule: not peaceful, dark enough, solid ground below.
     */
    public static boolean check(EntityType<KabankeluEntity> type, ServerLevelAccessor level,
                                MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Delegates entirely to the vanilla monster rule, so every spawn type gets the same
        // checks.
        return Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random);
    }
}
