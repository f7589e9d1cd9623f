/*
 * Follows one player through the storm syndrome from rain exposure to death. Three other joined
 * players, each with one protection (the mask on the head, the shield attachment, the umbrella in
 * the off hand), must gain neither progress nor a level. expire() sets the syndrome timer to 1, so
 * each timer run-out happens on the next tick. The stages shown at each level come from a rolled
 * array in the player's persistent data, which the test reads back rather than fixing in advance.
 * The test player is made invulnerable until the final step, because stage handlers may hurt.
 */
package cn.lanvovik.reverse_mc.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.effect.ModEffects;
import cn.lanvovik.reverse_mc.item.ModItems;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** Rain progress in a storm, syndrome levels with their rolled stages, timer, milk, level-5 punishment, death, protections. */
class SyndromeTest {
    @Test
    void rainBringsTheSyndromeUnlessProtected() {
        MinecraftServer server = TestServer.start();
        ServerPlayer dev = TestServer.player();
        dev.getAbilities().invulnerable = true; // the rolled stages' handlers may hurt
        ServerPlayer masked = FMLLoader.join("Masked"), shielded = FMLLoader.join("Shielded"), umbrella = FMLLoader.join("Umbrella");
        masked.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.MANUS_VINDICTAE_MASK.get()));
        shielded.setData(ModAttachments.HAS_SHIELD, true);
        umbrella.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.EQUILIBRIUM_UMBRELLA.get()));
        TestServer.run("weather storm");
        TestServer.tick(200);
        // After 200 ticks of storm, rain progress is 50, give or take 1.
        assertEquals(50, dev.getData(ModAttachments.STORM_RAIN_PROGRESS), 1);
        // The extra 204 ticks carry progress far enough that level 1 has started, as the checks
        // further down show.
        TestServer.tick(204);
        // For each protected player, progress plus level must be 0.0, so neither grew.
        for (ServerPlayer p : new ServerPlayer[] {masked, shielded, umbrella})
            assertEquals(0.0, p.getData(ModAttachments.STORM_RAIN_PROGRESS) + p.getData(ModAttachments.STORM_SYNDROME_LEVEL), p.getGameProfile().getName());

        int[] roll = dev.getPersistentData().getIntArray("reverse_mc_syndrome_stages");
        // Exactly four distinct values from 1 to 9 must appear in the roll; the filter ignores any
        // other entries.
        assertEquals(4, Arrays.stream(roll).filter(s -> s >= 1 && s <= 9).distinct().count());
        assertEquals(1, dev.getData(ModAttachments.STORM_SYNDROME_LEVEL));
        assertEquals(roll[0], dev.getData(ModAttachments.STORM_SYNDROME_STAGE));
        assertTrue(dev.hasEffect(ModEffects.STORM_SYNDROME));
        expire(dev);
        assertEquals(2, dev.getData(ModAttachments.STORM_SYNDROME_LEVEL));
        assertEquals(roll[1], dev.getData(ModAttachments.STORM_SYNDROME_STAGE));

        dev.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.MILK_BUCKET));
        dev.startUsingItem(InteractionHand.MAIN_HAND);
        TestServer.tick(2);
        // Milk lowers the level by one, from 2 to 1, and the stage goes back to the first rolled
        // value.
        assertEquals(1, dev.getData(ModAttachments.STORM_SYNDROME_LEVEL));
        assertEquals(roll[0], dev.getData(ModAttachments.STORM_SYNDROME_STAGE));

        // Respawning after a death hands the syndrome to the new player object.
        ServerPlayer respawned = new ServerPlayer(server, server.overworld(), dev.getGameProfile());
        // A Clone event with the death flag set copies level 1 and its stage to the new player
        // object.
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, dev, true));
        assertEquals(1, respawned.getData(ModAttachments.STORM_SYNDROME_LEVEL));
        assertEquals(roll[0], respawned.getData(ModAttachments.STORM_SYNDROME_STAGE));

        // Four expiries raise the original player from level 1 to 5, where the stage is 0.
        for (int level = 2; level <= 5; level++) expire(dev);
        assertEquals(5, dev.getData(ModAttachments.STORM_SYNDROME_LEVEL));
        assertEquals(0, dev.getData(ModAttachments.STORM_SYNDROME_STAGE));
        // Invulnerability is removed so the expiry at level 5 can kill.
        dev.getAbilities().invulnerable = false;
        dev.getInventory().add(new ItemStack(Items.DIAMOND));
        expire(dev);
        // The diamond added just before must be gone with the rest of the inventory.
        assertTrue(dev.isDeadOrDying() && dev.getInventory().items.stream().allMatch(ItemStack::isEmpty));
        assertEquals("death.attack.reverse_mc.storm_backtrack", dev.getCombatTracker().getDeathMessage().getString());
    }

    /** The syndrome's timer runs out on the next tick. */
    private static void expire(ServerPlayer p) {
        p.setData(ModAttachments.STORM_SYNDROME_TIMER, 1);
        TestServer.tick(1);
    }
}
