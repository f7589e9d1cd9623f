/*
 * Builds a 33 by 33 stone floor at y=63 around the origin, spawns a Kabankelu from its egg on it,
 * and follows that one mob through a fight with Dev, taming and healing with dust, mode cycling
 * while sneaking, and taking up its owner's fights. The same floor then serves the check of the
 * natural spawn rule. Each step depends on the state the last left behind: the hit Dev took, the
 * tame owner, and the mode.
 */
package cn.lanvovik.reverse_mc.creature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.entity.KabankeluEntity;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLLoader;
import org.junit.jupiter.api.Test;

/** The Kabankelu from its spawn egg: it hops at and hits the player, is tamed and healed with dust, cycles its modes, joins its owner's fights; its natural spawn rule. */
class KabankeluTest {
    @Test
    @SuppressWarnings("unchecked")
    void kabankeluFightsIsTamedAndSpawnsOnGround() {
        ServerLevel level = TestServer.start().overworld();
        ServerPlayer dev = TestServer.player();
        // Flag 3 updates neighbours and sends each block to clients. The floor gives the egg, the
        // mob and the spawn rule solid ground.
        for (int x = -16; x <= 16; x++) for (int z = -16; z <= 16; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        ItemStack egg = new ItemStack(ModItems.KABANKELU_SPAWN_EGG.get());
        BlockPos ground = new BlockPos(3, 63, 0);
        egg.getItem().useOn(new UseOnContext(level, dev, InteractionHand.MAIN_HAND, egg, new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        // The box around the hit block inflated by 2 finds the spawned mob, and get(0) throws if
        // none spawned.
        KabankeluEntity kab = level.getEntitiesOfClass(KabankeluEntity.class, new AABB(ground).inflate(2)).get(0);
        assertEquals(0, egg.getCount());
        assertEquals(20.0F, kab.getHealth());
        assertEquals(4.0, kab.getAttributeValue(Attributes.ATTACK_DAMAGE));

        // Ticks up to 400 times, stopping at the first tick on which Dev's health drops below 20.
        for (int i = 0; i < 400 && dev.getHealth() == 20.0F; i++) TestServer.tick(1);
        assertEquals(16.0F, dev.getHealth(), "one 4-damage hit");
        assertSame(kab, dev.getLastHurtByMob());

        ItemStack dust = new ItemStack(ModItems.DUST.get(), 64);
        dev.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, dust);
        int tamed = 0;
        // Each round resets tame first, so every one of the 60 feeds rolls for taming.
        for (int i = 0; i < 60; i++) {
            kab.setTame(false);
            kab.interact(dev, InteractionHand.MAIN_HAND);
            if (kab.isTame()) tamed++;
        }
        // 64 dust minus 60 feeds leaves 4.
        assertEquals(4, dust.getCount(), "every feed uses one dust");
        // At 1 in 3, 60 feeds average 20 tames. The bounds 6 to 39 keep a random run from failing
        // the test.
        assertTrue(tamed > 5 && tamed < 40, "about 1 in 3 feeds tame: " + tamed);
        // Refills the dust so the loop below cannot run out before the mob is tamed.
        dust.setCount(64);
        while (!kab.isTame()) kab.interact(dev, InteractionHand.MAIN_HAND);
        assertSame(dev, kab.getOwner());
        // 4 damage takes it from 20 to 16, and one feed must bring it back to 20.
        kab.hurt(level.damageSources().generic(), 4.0F);
        kab.interact(dev, InteractionHand.MAIN_HAND);
        assertEquals(20.0F, kab.getHealth(), "dust heals a tame one by 4");

        // Sneaking interactions cycle the mode instead of feeding: 1, then 2, then back to 0.
        dev.setShiftKeyDown(true);
        for (int mode : new int[] {1, 2, 0}) {
            kab.interact(dev, InteractionHand.MAIN_HAND);
            assertEquals(mode, kab.getBehaviorMode());
        }
        KabankeluEntity foe = ModEntities.KABANKELU.get().create(level);
        foe.moveTo(0.5, 64, 5.5);
        level.addFreshEntity(foe);
        // Clears Dev's invulnerability frames from the earlier hit so this 1-damage hurt counts.
        dev.invulnerableTime = 0;
        dev.hurt(level.damageSources().mobAttack(foe), 1.0F);
        assertSame(foe, kab.getTarget(), "a tame one joins its owner's fight");
        KabankeluEntity prey = ModEntities.KABANKELU.get().create(level);
        prey.moveTo(-5.5, 64, 0.5);
        level.addFreshEntity(prey);
        dev.attack(prey);
        assertSame(prey, kab.getTarget(), "and its owner's attack");

        EntityType<KabankeluEntity> type = ModEntities.KABANKELU.get();
        // The unchecked cast is the reason for the SuppressWarnings on the method.
        SpawnPlacements.SpawnPredicate<KabankeluEntity> rule =
                (SpawnPlacements.SpawnPredicate<KabankeluEntity>) FMLLoader.spawnPlacements().get(type).predicate();
        // y=64 stands on the stone floor and passes. y=70 is open air above it and fails.
        assertTrue(rule.test(type, level, MobSpawnType.NATURAL, new BlockPos(5, 64, 5), level.random));
        assertFalse(rule.test(type, level, MobSpawnType.NATURAL, new BlockPos(5, 70, 5), level.random));
    }
}
