/*
 * Runs one Red38 through its whole life on the shared server: placed from the item, boarded, flown
 * and fought with, then damaged, repaired, saved, reloaded and picked up. All piloting goes
 * through Red38InputPayload sent by fly, so every flight step advances the world by its count of
 * ticks. Each step starts from the state the last one left: height after take-off, position after
 * flying forward, the lock built while aiming, and durability after the hit and repair.
 */
package cn.lanvovik.reverse_mc.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;
import cn.lanvovik.reverse_mc.entity.red38.Red38Entity;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.network.Red38FxPayload;
import cn.lanvovik.reverse_mc.network.Red38InputPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The Red38 deployed, boarded, flown by the pilot's input payloads, its gun and missile, damage, repair, save and pick-up. */
class Red38Test {
    /** The pilot's client sends its input every tick. */
    private static void fly(ServerPlayer p, Red38InputPayload input, int ticks) {
        // Skill.send delivers one payload and then runs one tick, so a count of ticks means that
        // many payloads and that many server ticks.
        for (int i = 0; i < ticks; i++) Skill.send(p, input);
    }

    @Test
    void deployFlyFightAndPickUp() {
        ServerPlayer p = Skill.hold(ModItems.RED38);
        ServerLevel level = p.serverLevel();
        // A stone block three east and one down gives the item a solid top face to be used on.
        BlockPos ground = p.blockPosition().offset(3, -1, 0);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        ItemStack stack = p.getMainHandItem();
        stack.getItem().useOn(new UseOnContext(level, p, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false)));
        assertTrue(stack.isEmpty());
        Red38Entity heli = level.getEntitiesOfClass(Red38Entity.class, new AABB(ground).inflate(2)).get(0);
        // The item was used up, so the main hand is empty and this interaction boards the player
        // rather than using a stack on the helicopter.
        heli.interact(p, InteractionHand.MAIN_HAND);
        assertSame(heli, p.getVehicle());

        double y0 = heli.getY();
        // As this test uses the payload's positional fields, the first drives forward, the fifth
        // boosts, the sixth fires and the seventh selects weapon 1.
        fly(p, new Red38InputPayload(0, 0, 0, 0, true, false, 0), 1);
        assertEquals(1, heli.mode()); // boost from the ground: take-off
        TestServer.tick(40);
        assertEquals(2, heli.mode());
        assertEquals(y0 + 5, heli.getY(), 0.2); // the configured take-off height
        double z0 = heli.getZ();
        fly(p, new Red38InputPayload(1, 0, 0, 0, false, false, 0), 10);
        assertTrue(heli.getZ() > z0 + 0.5); // forward, along its yaw of 0

        ManusVindictaeZombie mob = Skill.mob(p, 0);
        // The zombie goes 40 blocks ahead along +z and half a block below the helicopter, in the
        // line the gun and nose cone face.
        mob.moveTo(heli.getX(), heli.getY() - 0.5, heli.getZ() + 40);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        mob.setHealth(1000);
        fly(p, new Red38InputPayload(0, 0, 0, 0, false, true, 0), 10);
        // Ten ticks at one round per 3 ticks fire at least three rounds, so at least 12 damage:
        // health at most 988.
        assertTrue(mob.getHealth() <= 1000 - 3 * 4); // gun rounds of 4, one every 3 ticks
        // Thirty aiming ticks with weapon 1 give the lock time to reach 25 and hold there while
        // the mob stays in the cone.
        fly(p, new Red38InputPayload(0, 0, 0, 0, false, false, 1), 30);
        assertEquals(25, heli.lock()); // locked on after 25 ticks in the nose cone
        assertEquals(mob.getId(), heli.lockedTargetId());
        float before = mob.getHealth();
        // One tick with fire pressed launches the missile; the next forty without fire give it
        // time to reach the zombie.
        fly(p, new Red38InputPayload(0, 0, 0, 0, false, true, 1), 1);
        fly(p, new Red38InputPayload(0, 0, 0, 0, false, false, 1), 40);
        assertTrue(mob.getHealth() < before); // the missile homed in and exploded
        assertTrue(Skill.sent(p, Red38FxPayload.class).stream().anyMatch(fx -> fx.kind() == 2));

        p.stopRiding();
        // After the 10 damage and the 2.5 repair the expected 142.5 means a start of 150: 150 - 10
        // + 2.5.
        heli.hurt(level.damageSources().generic(), 10);
        p.setShiftKeyDown(true);
        heli.interact(p, InteractionHand.MAIN_HAND); // a sneaking click repairs 2.5
        assertEquals(142.5f, heli.durability(), 1e-3);
        CompoundTag tag = new CompoundTag();
        // A save into a fresh tag and loadEntityRecursive build a second entity, showing
        // durability, mode and weapon survive the round trip.
        heli.save(tag);
        Red38Entity loaded = (Red38Entity) EntityType.loadEntityRecursive(tag, level, e -> e);
        assertEquals(142.5f, loaded.durability(), 1e-3);
        assertEquals(2, loaded.mode());
        assertEquals(1, loaded.weapon());
        heli.hurt(level.damageSources().playerAttack(p), 1); // a sneaking hit picks it up
        assertTrue(heli.isRemoved());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, heli.getBoundingBox().inflate(1)).stream().anyMatch(e -> e.getItem().is(ModItems.RED38.get())));
        // Sneaking is cleared again so the shared player is left as it was found.
        p.setShiftKeyDown(false);
    }
}
