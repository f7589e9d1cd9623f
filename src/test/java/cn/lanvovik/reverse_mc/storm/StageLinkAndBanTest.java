/*
 * Drives storm-syndrome stages 8 and 9 through the mod's command and checks what they do on a
 * shared test server. Each test first calls stage(), which runs the command for the test player,
 * advances one tick and asserts the stage attachment, so the stage's handlers have run before any
 * check. The first test follows health changes between the player and a nearby mob in both
 * directions. The second opens the inventory screen on the client and expects the server to answer
 * with lightning.
 */
package cn.lanvovik.reverse_mc.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.syndrome.SyndromeStages;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/** Stage 8's glowing link and HP link; stage 9's inventory ban blocked on the client and punished by the server. */
class StageLinkAndBanTest {
    static { TestServer.start(true); }

    @Test
    void stage8GlowsAndLinksHpWithTheNearestMob() {
        ServerPlayer dev = TestServer.player();
        // The stone floor lies under the spawn, so the mob placed three blocks from the player has
        // ground to stand on.
        Storm.floor(dev.level());
        Mob mob = ModEntities.KABANKELU.get().create(dev.serverLevel());
        mob.setNoAi(true); // it would bite back
        mob.moveTo(dev.getX() + 3, dev.getY(), dev.getZ());
        dev.serverLevel().addFreshEntity(mob);
        stage(dev, 8);
        TestServer.tick(40);
        assertTrue(mob.hasEffect(MobEffects.GLOWING));
        // The expected values build on each other. The mob loses 3 from the player's hurt and 2
        // from its own, then gains 1 back from the player's heal, ending at mobHp - 4. The player
        // loses 3 plus 2, ending at devHp - 5.
        float mobHp = mob.getHealth(), devHp = dev.getHealth();
        dev.hurt(dev.damageSources().magic(), 3.0F);
        assertEquals(mobHp - 3.0F, mob.getHealth(), "the player's hurt reaches the mob");
        TestServer.tick(21);
        mob.hurt(mob.damageSources().magic(), 2.0F);
        assertEquals(devHp - 5.0F, dev.getHealth(), "the mob's hurt reaches the player");
        TestServer.tick(11);
        dev.heal(1.0F);
        assertEquals(mobHp - 4.0F, mob.getHealth(), "the player's heal reaches the mob");
        mob.discard();
    }

    @Test
    void inventoryBanBlocksTheScreenAndTheServerStrikes() {
        ServerPlayer dev = TestServer.player();
        Minecraft mc = Minecraft.getInstance();
        stage(dev, 9);
        dev.setData(ModAttachments.STORM_SYNDROME_BANNED_ACTION, SyndromeStages.BAN_OPEN_INV);
        TestServer.tick(40); // the client learns stage and ban; the punishment's 30-tick cooldown has passed
        mc.setScreen(new InventoryScreen(mc.player)); // as the inventory key opens it
        // A null screen after the call means the ban refused the inventory screen on the client.
        assertNull(mc.screen);
        TestServer.tick(1);
        // One tick later, lightning inside the player's box grown by 2 blocks shows the server's
        // punishment.
        assertFalse(dev.serverLevel().getEntitiesOfClass(LightningBolt.class, dev.getBoundingBox().inflate(2)).isEmpty());
    }

    private static void stage(ServerPlayer dev, int stage) {
        TestServer.run("reverse effect storm_syndrome " + stage + " Dev");
        TestServer.tick(1);
        assertEquals(stage, dev.getData(ModAttachments.STORM_SYNDROME_STAGE));
    }
}
