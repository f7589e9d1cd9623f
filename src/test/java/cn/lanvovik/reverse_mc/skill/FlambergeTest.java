package cn.lanvovik.reverse_mc.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.config.SkillCooldownConfig;
import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.network.FlambergeChargePayload;
import cn.lanvovik.reverse_mc.network.FlambergeHintPayload;
import cn.lanvovik.reverse_mc.network.FlambergeSkill2HealPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Flamberge skills 1 to 3 through the skill key, and its passive bonus on every hit. */
class FlambergeTest {
    @Test
    void skillsHitHealShieldAndSpendTheCharge() {
        ServerPlayer p = Skill.hold(ModItems.FLAMBERGE);
        SkillCooldownConfig.setCooldownTicks("flamberge", 2, 1); // the config's cooldown, so skill 2 can charge up quickly
        // Moved 2 blocks beside the caster so skill 2 reaches it.
        ManusVindictaeZombie friend = Skill.mob(p, 0);
        friend.moveTo(p.getX() + 2, p.getY(), p.getZ());
        ManusVindictaeZombie mob = Skill.mob(p, 4);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        mob.setHealth(1000);
        float atk = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);

        Skill.use(p, 3);
        assertEquals(new FlambergeHintPayload(2, 5), Skill.last(p, FlambergeHintPayload.class)); // five charges wanted

        Skill.use(p, 1);
        // Both full health, so only the flat 1.05 passive applies.
        TestServer.tick(5); // the thrust: (30 + attack damage) x 1.05 passive, both at full health
        assertEquals(1000 - (30 + atk) * 1.05f, mob.getHealth(), 1e-3);
        TestServer.tick(19);
        assertTrue(mob.getHealth() < 1000 - 3 * (30 + atk)); // two slashes, the passive adding 15% of the weaker victim's health

        // Health 2 puts the caster below half for skill 2's larger heal.
        p.setHealth(2);
        // 10 health lost, so a heal back to max shows that skill 2 reached the friend.
        friend.setHealth(friend.getHealth() - 10);
        Skill.use(p, 2);
        assertFalse(p.hurt(p.damageSources().generic(), 5)); // immune while it runs
        TestServer.tick(100);
        assertEquals(18, p.getHealth(), 1e-3); // half of max health, and 30% more below half health
        assertEquals(friend.getMaxHealth(), friend.getHealth(), 1e-3);
        assertTrue(Skill.last(p, FlambergeSkill2HealPayload.class).entityIds().contains(friend.getId()));
        // Three more skill 2 uses; with skill 1 and the first skill 2 the charge reaches 5.
        for (int i = 0; i < 3; i++) {
            Skill.use(p, 2);
            TestServer.tick(100);
        }
        assertEquals(new FlambergeChargePayload(5), Skill.last(p, FlambergeChargePayload.class));

        // A harmful effect for skill 3 to clear.
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        float before = mob.getHealth();
        Skill.use(p, 3);
        // Skill 3 spends all 5 charges at once.
        assertEquals(new FlambergeChargePayload(0), Skill.last(p, FlambergeChargePayload.class));
        assertFalse(p.hasEffect(MobEffects.POISON)); // skill 3 clears harmful effects
        TestServer.tick(100);
        // At least four hits of 45 + attack, or the mob is dead.
        assertTrue(mob.getHealth() < before - 4 * (45 + atk) || !mob.isAlive()); // thrust and three slashes of 45 + 1, then the channel
    }
}
