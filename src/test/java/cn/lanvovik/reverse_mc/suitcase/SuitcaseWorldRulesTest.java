package cn.lanvovik.reverse_mc.suitcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;
import cn.lanvovik.reverse_mc.config.SuitcaseWorldConfig;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import org.junit.jupiter.api.Test;

/** In the suitcase world nobody is hurt (as configured), the void puts players back, mobs take no targets, nothing spawns naturally, chests dropped there don't burn. */
class SuitcaseWorldRulesTest {
    @Test
    void suitcaseWorldRules() {
        ServerPlayer dev = TestServer.player();
        ServerLevel suitcase = TestServer.start().getLevel(PlacedSuitcaseBlock.SUITCASE_DIM);
        dev.teleportTo(suitcase, 0.5, 65, 0.5, 0, 0);
        Villager mob = EntityType.VILLAGER.create(suitcase);
        mob.moveTo(3, 65, 3);
        suitcase.addFreshEntity(mob);

        assertFalse(dev.hurt(dev.damageSources().generic(), 5)); // players invincible by default
        assertTrue(mob.hurt(mob.damageSources().generic(), 5)); // mobs not, unless configured
        // Mob invincibility is a config switch; it stays on for the rest of this test.
        SuitcaseWorldConfig.setMobInvincible(true);
        assertFalse(mob.hurt(mob.damageSources().generic(), 5));
        assertEquals(dev.getMaxHealth(), dev.getHealth());
        // Only the first hit counted: health is the maximum minus 5, not minus 10.
        assertEquals(mob.getMaxHealth() - 5, mob.getHealth());

        // At y -70 the void catches the player; one tick later they stand at (0.5, 65, 0.5),
        // whatever their x and z were.
        dev.moveTo(7.5, -70, 7.5);
        TestServer.tick(1);
        assertEquals(new Vec3(0.5, 65, 0.5), dev.position());

        mob.setTarget(dev);
        // Setting a target is undone: the mob keeps none.
        assertNull(mob.getTarget());
        // A natural spawn check in the suitcase world fails.
        assertEquals(MobSpawnEvent.PositionCheck.Result.FAIL,
                NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, suitcase, MobSpawnType.NATURAL)).getResult());
        // the suitcase item is fire resistant anywhere; the suitcase world makes dropped chests so too
        assertTrue(dev.drop(new ItemStack(Items.CHEST), false).getItem().has(DataComponents.FIRE_RESISTANT));
    }
}
