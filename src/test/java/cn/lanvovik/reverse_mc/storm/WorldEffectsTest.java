/*
 * Builds layered ground around the player, a brick patch beside it, a zombie and two villagers,
 * then runs a storm in two phases. With structure floating off, it checks block swaps, the dirt
 * blacklist, the zombie's buff and the spawn checks. With floating on, it checks that float
 * payloads reach the player. The blacklist file written at the start is deleted at the end, so
 * later tests do not inherit it.
 */
package cn.lanvovik.reverse_mc.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.config.BlacklistJsonUtil;
import cn.lanvovik.reverse_mc.config.BlockBlacklist;
import cn.lanvovik.reverse_mc.config.SuitcaseWorldConfig;
import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.network.StructureFloatPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent.PositionCheck;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** In a storm blocks near players are swapped (not blacklisted ones), monsters buffed, foreign spawns refused, buildings float. */
class WorldEffectsTest {
    @Test
    void stormChangesTheWorld() throws Exception {
        ServerPlayer dev = TestServer.player();
        ServerLevel level = dev.serverLevel();
        // Dirt is the only blacklisted block.
        BlockBlacklist.save(List.of(BuiltInRegistries.BLOCK.getKey(Blocks.DIRT)));
        // Even layers are dirt and odd layers stone, so any non-stone block in an odd layer (for
        // example y 45) has been swapped.
        for (int y = 44; y < 64; y++) // ground under the player: stone and (blacklisted) dirt, in layers
            for (int x = -20; x <= 20; x++)
                for (int z = -20; z <= 20; z++) level.setBlock(new BlockPos(x, y, z), (y % 2 == 0 ? Blocks.DIRT : Blocks.STONE).defaultBlockState(), 3);
        // The bricks span x 24 to 39 and z -8 to 7, beside the layered ground area, one layer
        // below y 64.
        for (int x = 24; x < 40; x++) // a brick floor, player-built
            for (int z = -8; z < 8; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.BRICKS.defaultBlockState(), 3);
        ManusVindictaeZombie zombie = ModEntities.MANUS_VINDICTAE_ZOMBIE.get().create(level);
        zombie.setNoAi(true);
        zombie.moveTo(10.5, 64, 10.5);
        // The zombie carries storm progress 99 in its persistent data, and the test expects
        // Strength at amplifier 2 (level III) after the storm ticks.
        zombie.getPersistentData().putDouble("reverse_mc_storm_progress", 99.0);
        level.addFreshEntity(zombie);
        Villager villager = EntityType.VILLAGER.create(level);
        // This villager has an entity type registered under a namespace other than the mod's or
        // the game's. Its spawn check must fail, while the plain villager's stays DEFAULT.
        Villager foreign = new Villager(BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("othermod", "thing"),
                EntityType.Builder.<Villager>of(Villager::new, MobCategory.CREATURE).build("thing")), level);

        SuitcaseWorldConfig.setStructureFloatEnabled(false);
        TestServer.run("weather storm");
        TestServer.tick(300);
        // While floating is off, no float payload may be sent during 300 storm ticks.
        assertEquals(0, floated(dev));
        int swapped = 0;
        for (int y = 44; y < 64; y++)
            for (int x = -20; x <= 20; x++)
                for (int z = -20; z <= 20; z++) {
                    Block b = level.getBlockState(new BlockPos(x, y, z)).getBlock();
                    // Every even layer must still be dirt.
                    assertTrue(y % 2 == 1 || b == Blocks.DIRT, "blacklisted dirt is never swapped");
                    if (y % 2 == 1 && b != Blocks.STONE) swapped++;
                }
        // At least one odd layer block was swapped.
        assertTrue(swapped > 0);
        assertEquals(2, zombie.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertEquals(PositionCheck.Result.DEFAULT, spawnCheck(villager));
        assertEquals(PositionCheck.Result.FAIL, spawnCheck(foreign));

        SuitcaseWorldConfig.setStructureFloatEnabled(true);
        TestServer.tick(300);
        // The count covers every float payload sent so far, and it was 0 before, so any payload
        // comes from the second 300 ticks.
        assertTrue(floated(dev) > 0);
        Files.deleteIfExists(BlacklistJsonUtil.FILE);
    }

    private static PositionCheck.Result spawnCheck(Villager mob) {
        return NeoForge.EVENT_BUS.post(new PositionCheck(mob, (ServerLevel) mob.level(), MobSpawnType.NATURAL)).getResult();
    }

    private static long floated(ServerPlayer dev) {
        // Counts all StructureFloatPayload entries in the player's sent list.
        return PacketDistributor.sentTo(dev).stream().filter(StructureFloatPayload.class::isInstance).count();
    }
}
