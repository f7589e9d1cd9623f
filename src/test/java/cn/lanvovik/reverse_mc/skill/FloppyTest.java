/*
 * Drives one player through the floppies, the printing stand and the imprinted sword as a single
 * ordered scenario. The static block starts the shared test server before any test runs. The use
 * helper puts a floppy in the main hand through Skill.hold and calls the item's use directly. Each
 * step depends on the one before it: the zombie set up first is the target for the imprinted
 * sword, and the sword taken from the stand's menu is the one equipped for the combat checks.
 */
package cn.lanvovik.reverse_mc.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.effect.ModEffects;
import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.item.FloppyImprintHelper;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.screen.FloppyPrintingScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The floppies used from the hand, the printing stand (its screen shown on the client) imprinting a sword, and the imprints at work in combat. */
class FloppyTest {
    static { TestServer.start(true); }

    /**
     * Each call puts a fresh stack of the given floppy in the main hand and returns the use
     * result. The second electric use still fails, so the cooldown is not held on the replaced
     * stack.
     */
    private static InteractionResult use(Supplier<? extends Item> floppy) {
        ServerPlayer p = Skill.hold(floppy);
        return p.getMainHandItem().getItem().use(p.level(), p, InteractionHand.MAIN_HAND).getResult();
    }

    @Test
    void floppiesAndThePrintingStand() {
        ServerPlayer p = Skill.hold(ModItems.ELECTRIC_FLOPPY);
        ServerLevel level = p.serverLevel();
        ManusVindictaeZombie mob = Skill.mob(p, 3);
        // Health is raised to 1000 so the 14-damage zap leaves the zombie alive and the loss is
        // exact: 1000 becomes 986.
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        mob.setHealth(1000);
        assertEquals(InteractionResult.SUCCESS, use(ModItems.ELECTRIC_FLOPPY));
        assertEquals(1000 - 14, mob.getHealth(), 1e-3);
        assertTrue(mob.hasEffect(ModEffects.PARALYSIS));
        assertEquals(InteractionResult.FAIL, use(ModItems.ELECTRIC_FLOPPY)); // the item's cooldown
        assertEquals(InteractionResult.FAIL, use(ModItems.SUPPORT_FLOPPY)); // full health
        // Health is dropped to 10 so support has room to heal: it is expected to add 4, ending at
        // 14.
        p.setHealth(10);
        assertEquals(InteractionResult.SUCCESS, use(ModItems.SUPPORT_FLOPPY));
        assertEquals(14, p.getHealth(), 1e-3);
        assertEquals(InteractionResult.SUCCESS, use(ModItems.SYNC_FLOPPY));
        assertTrue(p.hasEffect(ModEffects.QILI));

        BlockPos pos = p.blockPosition().east(2);
        level.setBlock(pos, ModBlocks.FLOPPY_DISK_PRINTING_STAND.get().defaultBlockState(), 3);
        // The stand is placed two blocks east and used with no item; the tick after it lets the
        // client open the screen before it is checked.
        level.getBlockState(pos).useWithoutItem(level, p, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        TestServer.tick(1);
        assertInstanceOf(FloppyPrintingScreen.class, Minecraft.getInstance().screen);
        AbstractContainerMenu menu = p.containerMenu;
        // Slots 0 and 1 are the sword and floppy inputs and slot 2 is the result, which already
        // carries the support marker before anything is taken.
        menu.slots.get(0).set(new ItemStack(Items.DIAMOND_SWORD));
        menu.slots.get(1).set(new ItemStack(ModItems.SUPPORT_FLOPPY.get()));
        assertEquals(List.of("support"), FloppyImprintHelper.markers(menu.slots.get(2).getItem()));
        menu.clicked(2, 0, ClickType.PICKUP, p); // take the result: both inputs are used up
        assertTrue(menu.slots.get(0).getItem().isEmpty() && menu.slots.get(1).getItem().isEmpty());
        menu.clicked(0, 0, ClickType.PICKUP, p); // and print it again, with the abundant floppy
        menu.slots.get(1).set(new ItemStack(ModItems.ABUNDANT_FLOPPY.get()));
        // A quick move sends the result into the player's inventory rather than onto the cursor,
        // which is why the sword is then searched for there. Its markers keep the earlier support
        // imprint first, then abundant.
        menu.clicked(2, 0, ClickType.QUICK_MOVE, p);
        ItemStack sword = p.getInventory().items.stream().filter(s -> s.is(Items.DIAMOND_SWORD)).findFirst().orElseThrow();
        assertEquals(List.of("support", "abundant"), FloppyImprintHelper.markers(sword));
        p.closeContainer();

        p.setItemSlot(EquipmentSlot.MAINHAND, sword);
        // With the imprinted sword in hand and health at 10 of the default 20, a 5-damage hit
        // should heal a quarter of 20: 10 + 5 = 15.
        p.setHealth(10);
        mob.hurt(p.damageSources().playerAttack(p), 5);
        assertEquals(15, p.getHealth(), 1e-3); // the support imprint heals a quarter of max health on a hit
        // This anonymous subclass always drops one dust item, so the abundant imprint's copy can
        // be counted without depending on the real loot table.
        ManusVindictaeZombie loot = new ManusVindictaeZombie(ModEntities.MANUS_VINDICTAE_ZOMBIE.get(), level) {
            @Override
            protected void dropEquipment(Collection<ItemEntity> drops) { // what its loot table would give
                drops.add(new ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(ModItems.DUST.get())));
            }
        };
        // It stands 20 blocks away so the first zombie's area is not searched; the 100-damage
        // player hit kills it, so its drops are spawned while the abundant sword is held.
        loot.moveTo(p.getX(), p.getY(), p.getZ() + 20);
        level.addFreshEntity(loot);
        loot.hurt(p.damageSources().playerAttack(p), 100);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(loot.blockPosition()).inflate(1)).size() >= 2); // abundant copies the drop
    }
}
