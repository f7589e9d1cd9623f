/*
 * Joins a new player, Steve, and counts rainstorm handbooks in his main inventory at each stage:
 * after joining, after a later tick, after dying and respawning, and after leaving and joining
 * again. Only the first count may be 1.
 */
package cn.lanvovik.reverse_mc.creature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.item.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLLoader;
import org.junit.jupiter.api.Test;

/** A player gets the rainstorm handbook once: not again after dying and respawning, nor on a later login. */
class HandbookGrantTest {
    private static int handbooks(ServerPlayer player) {
        // Ticks once first so a grant made during join or respawn is in the inventory before
        // counting. Stack counts are summed over the main inventory items only.
        TestServer.tick(1);
        return player.getInventory().items.stream().filter(s -> s.is(ModItems.RAINSTORM_HANDBOOK.get())).mapToInt(s -> s.getCount()).sum();
    }

    @Test
    void handbookIsGrantedOnce() {
        TestServer.start();
        ServerPlayer steve = FMLLoader.join("Steve");
        assertEquals(1, handbooks(steve));
        // A second count a tick later shows that no further handbook arrived.
        assertEquals(1, handbooks(steve));
        steve.hurt(steve.damageSources().genericKill(), 1000.0F);
        // Respawning returns a new player object, so the later counts use reborn.
        ServerPlayer reborn = FMLLoader.respawn(steve);
        assertEquals(0, handbooks(reborn), "not again after death");
        FMLLoader.leave(reborn);
        assertEquals(0, handbooks(FMLLoader.join("Steve")), "not again on a new login");
    }
}
