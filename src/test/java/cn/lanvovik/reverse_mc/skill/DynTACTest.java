package cn.lanvovik.reverse_mc.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.effect.ModEffects;
import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.network.FlambergeChargePayload;
import cn.lanvovik.reverse_mc.network.FlambergeHintPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** DynTAC 1973X charges while held; skill 1 kicks and paralyses, skill 2 gives CHU_E and pushes mobs away. */
class DynTACTest {
    @Test
    void chargeKicksParalysisAndChuE() {
        ServerPlayer p = Skill.hold(ModItems.DYN_TAC_1973X);
        // 201 ticks passes the 200-tick mark of one charge.
        TestServer.tick(201);
        assertEquals(new FlambergeChargePayload(1), Skill.last(p, FlambergeChargePayload.class)); // one charge per 200 ticks held
        Skill.use(p, 3);
        // With one charge skill 3 gives a hint instead, asking for 4 charges.
        assertEquals(new FlambergeHintPayload(2, 4), Skill.last(p, FlambergeHintPayload.class));

        ManusVindictaeZombie mob = Skill.mob(p, 3);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        mob.setHealth(1000);
        // Each kick deals 70 plus the holder's attack damage.
        float kick = 70 + (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        Skill.use(p, 1);
        assertFalse(p.hurt(p.damageSources().generic(), 5)); // the caster is safe during skill 1
        TestServer.tick(35);
        assertEquals(1000 - kick, mob.getHealth(), 1e-3); // the kick: 70 + attack damage
        assertTrue(mob.hasEffect(ModEffects.PARALYSIS));
        TestServer.tick(20);
        assertEquals(1000 - 2 * kick, mob.getHealth(), 1e-3); // the down kick renews the paralysis
        TestServer.tick(60);
        assertEquals(1000 - 2 * kick - 8, mob.getHealth(), 1e-3); // one shock of 8, 60 ticks after the last kick

        double z = mob.getZ();
        Skill.use(p, 2);
        assertTrue(p.hasEffect(ModEffects.CHU_E));
        assertTrue(mob.getZ() < z); // pushed away from the caster
        p.hurt(p.damageSources().generic(), 4);
        // 4 damage less a quarter is 3.
        assertEquals(p.getMaxHealth() - 3, p.getHealth(), 1e-3); // CHU_E takes a quarter off damage taken
    }
}
