package cn.lanvovik.reverse_mc.entity;

import cn.lanvovik.reverse_mc.storm.PreStormHelper;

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

    private KabankeluSpawning() {
    }

    /**
     * 卡邦克鲁只在暴雨期间（主世界）自然生成：普通怪物规则（非和平、够暗、脚下可站）之外再要求风暴进行中。
     * Spawners skip the storm requirement, as they skip the light one in vanilla. The storm sets
     * thunder, so the darkness test passes outdoors in daytime too, as for vanilla monsters.
     */
    public static boolean check(EntityType<KabankeluEntity> type, ServerLevelAccessor level,
                                MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        if (!Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random)) return false;
        if (MobSpawnType.isSpawner(spawnType)) return true;
        // PreStormHelper answers false outside the overworld.
        return PreStormHelper.isPreStormWindow(level.getLevel());
    }
}
