package cn.lanvovik.reverse_mc.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.client.FlambergeKeyMappings;
import cn.lanvovik.reverse_mc.item.ModItems;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/**
 * A Flamberge given on the server casts through the client's skill key; while it runs, the interactions the
 * game posts for the caster (item use, block use, entity interaction; the stand-in has no game mode to post them, so
 * the test does) are cancelled, the client drains the drop key, and the drop action drops nothing.
 */
class SkillInputLockTest {
    static { TestServer.start(true); }

    /**
     * Posts each interaction on the event bus and reports which were cancelled, in the order item,
     * block, entity.
     */
    private static List<Boolean> interact(ServerPlayer p, Entity mob) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        return List.of(new PlayerInteractEvent.RightClickItem(p, hand), new PlayerInteractEvent.RightClickBlock(p, hand, p.blockPosition().below()),
                new PlayerInteractEvent.EntityInteract(p, hand, mob)).stream().map(e -> ((ICancellableEvent) NeoForge.EVENT_BUS.post(e)).isCanceled()).toList();
    }

    /** Presses and releases the key, then one tick runs; true when its click was still queued after it. */
    private static boolean press(KeyMapping key) {
        // GLFW key callback order: window, key, scancode, action (1 press, 0 release), modifiers.
        Minecraft.getInstance().keyboardHandler.keyPress(1L, key.getKey().getValue(), 0, 1, 0);
        Minecraft.getInstance().keyboardHandler.keyPress(1L, key.getKey().getValue(), 0, 0, 0);
        TestServer.tick(1);
        // consumeClick takes one queued click away, so this check drains it.
        return key.consumeClick();
    }

    @Test
    void castingLocksUseAndTheDropKey() {
        ServerPlayer p = Skill.hold(ModItems.FLAMBERGE);
        Entity mob = Skill.mob(p, 2);
        TestServer.tick(1); // the server's inventory reaches the client's player
        assertFalse(press(FlambergeKeyMappings.SKILL_KEY.get())); // skill 1, sent to the server
        TestServer.tick(1);
        assertEquals(List.of(true, true, true), interact(p, mob));
        KeyMapping drop = Minecraft.getInstance().options.keyDrop;
        // During the cast the client has already drained the drop key's click.
        assertFalse(press(drop));
        assertFalse(p.drop(true), "the held weapon can't be dropped");
        // 100 ticks outlast the cast; after it nothing is cancelled and the drop key keeps its
        // click.
        TestServer.tick(100);
        assertEquals(List.of(false, false, false), interact(p, mob));
        assertTrue(press(drop));
        assertTrue(p.drop(true));
    }
}
