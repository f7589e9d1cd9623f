/*
 * Checks the Flamberge's first skill end to end, as sent by the skill key. A cast with no target
 * yields only a hint, and a GLITCHED stack sends nothing. A real cast kills the zombie over later
 * ticks and starts a 300-tick cooldown, and a recast during that cooldown yields a cooldown hint.
 * Results are read from payloads the server sent the player, so each check reads the newest
 * payload of its type and the order of casts matters.
 */
package cn.lanvovik.reverse_mc.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.component.ModDataComponents;
import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.network.FlambergeChargePayload;
import cn.lanvovik.reverse_mc.network.FlambergeChargeRequestPayload;
import cn.lanvovik.reverse_mc.network.FlambergeCooldownPayload;
import cn.lanvovik.reverse_mc.network.FlambergeHintPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The skill key's payload reaches the server, which runs the held weapon's skill over the following ticks. */
class SkillFrameworkTest {
    @Test
    void skillKeyRunsTheHeldWeaponsSkill() {
        ServerPlayer p = Skill.hold(ModItems.FLAMBERGE);
        Skill.use(p, 1);
        assertEquals(new FlambergeHintPayload(1, 0), Skill.last(p, FlambergeHintPayload.class)); // nothing to lock on

        ManusVindictaeZombie mob = Skill.mob(p, 4);
        p.getMainHandItem().set(ModDataComponents.GLITCHED.get(), Unit.INSTANCE);
        // The count is taken before the glitched cast, so an unchanged count means that cast sent
        // no payload at all.
        int before = PacketDistributor.sentTo(p).size();
        Skill.use(p, 1);
        assertEquals(before, PacketDistributor.sentTo(p).size()); // a glitched weapon does nothing
        p.getMainHandItem().remove(ModDataComponents.GLITCHED.get());

        Skill.use(p, 1);
        assertTrue(mob.isAlive()); // the first hit lands five ticks on
        assertEquals(new FlambergeChargePayload(1), Skill.last(p, FlambergeChargePayload.class));
        assertEquals(300, Skill.sent(p, FlambergeCooldownPayload.class).get(0).skill1Remaining());
        // The 25 ticks let all hits land; the newest cooldown payload must then show less than the
        // 300 the cast started from.
        TestServer.tick(25);
        assertFalse(mob.isAlive()); // thrust and slashes of 30 + attack damage against 30 health
        assertTrue(Skill.last(p, FlambergeCooldownPayload.class).skill1Remaining() < 300);

        Skill.use(p, 1);
        FlambergeHintPayload hint = Skill.last(p, FlambergeHintPayload.class);
        assertEquals(0, hint.hintType());
        // Still on cooldown, the recast gives hint type 0 with the seconds left, at most 15, which
        // is 300 ticks at 20 a second.
        assertTrue(hint.seconds() > 0 && hint.seconds() <= 15);

        // The request makes the server resend the current charge, still 1 from the one cast that
        // ran.
        Skill.send(p, new FlambergeChargeRequestPayload());
        assertEquals(new FlambergeChargePayload(1), Skill.last(p, FlambergeChargePayload.class));
    }
}
