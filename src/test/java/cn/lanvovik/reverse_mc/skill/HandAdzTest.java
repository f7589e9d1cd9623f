package cn.lanvovik.reverse_mc.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.config.SkillCooldownConfig;
import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.network.FlambergeChargePayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Hand Adz skills 1 to 3 through the skill key, its 5% passive and the weakness its hits bring. */
class HandAdzTest {
    @Test
    void skillsHitAndWeaken() {
        ServerPlayer p = Skill.hold(ModItems.HAND_ADZ);
        // Skills 1 and 2 get a one-tick cooldown so they can be cast again a few ticks apart
        // below.
        SkillCooldownConfig.setCooldownTicks("hand_adz", 1, 1);
        SkillCooldownConfig.setCooldownTicks("hand_adz", 2, 1);
        // Read before anything changes it; every expected damage below is built on it.
        float atk = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        ManusVindictaeZombie mob = Skill.mob(p, 2);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        mob.setHealth(1000);

        mob.hurt(p.damageSources().playerAttack(p), 4); // a plain hit with the adz in hand
        // The 5% passive multiplies each hit: 4 becomes 4.2.
        assertEquals(1000 - 4 * 1.05f, mob.getHealth(), 1e-3);
        assertTrue(mob.hasEffect(MobEffects.WEAKNESS));
        mob.setHealth(1000);

        Skill.use(p, 1);
        TestServer.tick(3); // the throw: 20 + attack, half the attack more above half health, x1.05
        assertEquals(1000 - (20 + 1.5f * atk) * 1.05f, mob.getHealth(), 1e-3);
        TestServer.tick(5);
        // Health is reset before each skill so each one's damage is measured alone; 400 of 1000 is
        // below half.
        mob.setHealth(400);
        Skill.use(p, 2);
        TestServer.tick(30); // three sweeps of 25 + attack, half the attack more below half health
        assertEquals(400 - 3 * (25 + 1.5f * atk) * 1.05f, mob.getHealth(), 1e-3);
        for (int i = 0; i < 3; i++) {
            Skill.use(p, 1);
            TestServer.tick(8);
        }
        // Charge from the casts above comes to 5; skill 3 then spends all of it.
        assertEquals(new FlambergeChargePayload(5), Skill.last(p, FlambergeChargePayload.class));

        mob.setHealth(400);
        // Health 2 so the heal, half the damage dealt, shows; it is capped at max health.
        p.setHealth(2);
        Skill.use(p, 3);
        assertEquals(new FlambergeChargePayload(0), Skill.last(p, FlambergeChargePayload.class));
        TestServer.tick(50); // two cuts of 25 + attack and one of 40 + attack; half of it heals the caster
        // 25 + 25 + 40 = 90, plus the attack once per cut, times the 1.05 passive.
        float dealt = (90 + 3 * atk) * 1.05f;
        assertEquals(400 - dealt, mob.getHealth(), 1e-3);
        assertEquals(Math.min(p.getMaxHealth(), 2 + dealt / 2), p.getHealth(), 1e-3);
    }
}
