/*
 * Checks three world rewards with two players. Breaking logs with an axe gives the apple only once
 * in the whole world, however many logs either player breaks. A lightning strike gives each player
 * one DynTAC, and a second strike on the same player gives none. The plains village house chest
 * table must yield only the mod's dust or sharpodonty, in one or two stacks, while the simple
 * dungeon table yields nothing. Items are counted from the main inventory lists only.
 */
package cn.lanvovik.reverse_mc.creature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.fml.loading.FMLLoader;
import org.junit.jupiter.api.Test;

/** The apple from broken logs once per world, the DynTAC once per player struck by lightning, the mod's pool in village chests. */
class WorldRewardsTest {
    /**
     * Sums stack counts of the item over the main inventory list; armour and offhand slots are not
     * included.
     */
    private static int count(ServerPlayer player, Item item) {
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Places a dark oak log two blocks east of the player and breaks it with drops, with that
     * player as the breaker, repeating at the same spot the given number of times.
     */
    private static void breakLogs(ServerLevel level, ServerPlayer player, int times) {
        BlockPos pos = player.blockPosition().east(2);
        for (int i = 0; i < times; i++) {
            level.setBlock(pos, Blocks.DARK_OAK_LOG.defaultBlockState(), 3);
            level.destroyBlock(pos, true, player);
        }
    }

    /**
     * Spawns a lightning bolt at the player's feet and runs two ticks so it can strike before the
     * inventory is read.
     */
    private static void strike(ServerLevel level, ServerPlayer player) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        bolt.moveTo(player.getX(), player.getY(), player.getZ());
        level.addFreshEntity(bolt);
        TestServer.tick(2);
    }

    @Test
    void appleDynTacAndVillageLoot() {
        ServerLevel level = TestServer.start().overworld();
        ServerPlayer dev = TestServer.player();
        // The second player stands at x 20.5, away from the first, so the blocks each one breaks
        // and the bolts each one is hit by don't overlap.
        ServerPlayer alex = FMLLoader.join("Alex");
        alex.moveTo(20.5, 64, 0.5);
        dev.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        // Breaks logs one at a time, for at most 800, until the apple shows up.
        for (int i = 0; i < 800 && count(dev, ModItems.APPLE.get()) == 0; i++) breakLogs(level, dev, 1);
        assertEquals(1, count(dev, ModItems.APPLE.get()), "logs give the apple");
        // 400 more breaks for each player; the combined count must still be 1.
        breakLogs(level, dev, 400);
        breakLogs(level, alex, 400);
        assertEquals(1, count(dev, ModItems.APPLE.get()) + count(alex, ModItems.APPLE.get()), "one apple per world");

        strike(level, dev);
        assertEquals(1, count(dev, ModItems.DYN_TAC_1973X.get()), "lightning gives the DynTAC");
        // Clearing the inventory means a second DynTAC would show as a count of 1 rather than
        // hiding behind the first.
        dev.getInventory().clearContent();
        strike(level, dev);
        assertEquals(0, count(dev, ModItems.DYN_TAC_1973X.get()), "only once per player");
        strike(level, alex);
        assertEquals(1, count(alex, ModItems.DYN_TAC_1973X.get()));

        // Chest-context loot params built with no other parameters, used for both tables below.
        LootParams chest = new LootParams.Builder(level).create(LootContextParamSets.CHEST);
        LootTable village = FMLLoader.lootTables().get(ResourceLocation.withDefaultNamespace("chests/village/village_plains_house"));
        for (int i = 0; i < 50; i++) {
            List<ItemStack> loot = village.getRandomItems(chest);
            // Every roll must give one or two stacks.
            assertTrue(loot.size() >= 1 && loot.size() <= 2, "1-2 rolls");
            // Each stack must be dust (at most 4) or sharpodonty (at most 3); any other item fails
            // and prints the stack.
            for (ItemStack s : loot) assertTrue(s.is(ModItems.DUST.get()) && s.getCount() <= 4 || s.is(ModItems.SHARPODONTY.get()) && s.getCount() <= 3, s.toString());
        }
        // A single roll of the dungeon table must be empty.
        assertTrue(FMLLoader.lootTables().get(ResourceLocation.withDefaultNamespace("chests/simple_dungeon")).getRandomItems(chest).isEmpty(), "village chests only");
    }
}
