package cn.lanvovik.reverse_mc.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.item.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/**
 * Job 25: while a skill runs, the interactions the game posts for the caster (item use, block use, entity
 * interaction) are cancelled; the stand-in has no game mode to post them, so the test posts them as the game would.
 * Nor does the drop action drop the held stack.
 */
class SkillInputLockTest {
    private static List<Boolean> interact(ServerPlayer p, Entity mob) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        return List.of(new PlayerInteractEvent.RightClickItem(p, hand), new PlayerInteractEvent.RightClickBlock(p, hand, p.blockPosition().below()),
                new PlayerInteractEvent.EntityInteract(p, hand, mob)).stream().map(e -> ((ICancellableEvent) NeoForge.EVENT_BUS.post(e)).isCanceled()).toList();
    }

    @Test
    void castingLocksItemBlockAndEntityUse() {
        ServerPlayer p = Skill.hold(ModItems.FLAMBERGE);
        Entity mob = Skill.mob(p, 2);
        Skill.use(p, 2); // skill 2 runs 100 ticks
        assertEquals(List.of(true, true, true), interact(p, mob));
        assertFalse(p.drop(true), "the held weapon can't be dropped");
        TestServer.tick(101);
        assertEquals(List.of(false, false, false), interact(p, mob));
        assertTrue(p.drop(true));
    }
}
