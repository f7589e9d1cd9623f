/*
 * Tests the Apple while held, then as a placed companion, on one player. Skills 1, 2 and 3 are
 * cast at a 1000-health zombie, and its health is checked against the stated damage of each skill
 * plus the player's attack. Skill 2 also heals the player. The item is then placed, so an imprint
 * added beforehand marks the stack. The test checks that the placed APPLe follows its owner and
 * comes back after a far teleport. It must also cast skill 3 at a nearby hostile, and the owner's
 * empty-handed interaction must return the identical stack.
 */
package cn.lanvovik.reverse_mc.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.config.SkillCooldownConfig;
import cn.lanvovik.reverse_mc.entity.AppleEntity;
import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;
import cn.lanvovik.reverse_mc.item.FloppyImprintHelper;
import cn.lanvovik.reverse_mc.item.FloppyKind;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.network.FlambergeChargePayload;
import cn.lanvovik.reverse_mc.network.FlambergeSkillPayload;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** The Apple's skills from the hand, then the APPLe it places: follow, return, hunt and cast, taken back. */
class AppleTest {
    /**
     * Raises the mob's max health before setting its health, since health is capped at the max;
     * the other order would leave it at the old maximum.
     */
    private static ManusVindictaeZombie sturdy(ManusVindictaeZombie mob) {
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        mob.setHealth(1000);
        return mob;
    }

    @Test
    void skillsAndTheFamiliar() {
        ServerPlayer p = Skill.hold(ModItems.APPLE);
        ServerLevel level = p.serverLevel();
        // The player's attack damage, read once and added to every hit below.
        float atk = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Shortens the configured skill 2 cooldown so the four casts in the loop each go off.
        SkillCooldownConfig.setCooldownTicks("apple", 2, 1);
        ManusVindictaeZombie mob = sturdy(Skill.mob(p, 4));
        Skill.use(p, 1);
        TestServer.tick(66); // three beam hits of 30 + attack
        // E.g. for an attack of 1: 1000 − 3 × 31 = 907.
        assertEquals(1000 - 3 * (30 + atk), mob.getHealth(), 1e-3);
        // Starting from 10 health makes the heal visible: with a 20 max, four casts healing a
        // fifth (4) each would reach 26, capped at 20.
        p.setHealth(10);
        for (int i = 0; i < 4; i++) {
            Skill.use(p, 2);
            TestServer.tick(66); // two rays of 24 + attack along the look; the first heals a fifth of max health
        }
        // Four casts of two rays each make eight hits of 24 + attack.
        assertEquals(1000 - 3 * (30 + atk) - 8 * (24 + atk), mob.getHealth(), 1e-3);
        assertEquals(p.getMaxHealth(), p.getHealth(), 1e-3);
        // After the four casts, the last charge payload sent reports 5.
        assertEquals(new FlambergeChargePayload(5), Skill.last(p, FlambergeChargePayload.class));
        // Health is reset so the skill 3 check can use a plain 2 × (60 + attack).
        mob.setHealth(1000);
        Skill.use(p, 3);
        TestServer.tick(100); // slam and blast of 60 + attack
        assertEquals(1000 - 2 * (60 + atk), mob.getHealth(), 1e-3);
        // The test mob is removed so it can't be the target the placed APPLe picks later.
        mob.discard();

        ItemStack stack = p.getMainHandItem();
        FloppyImprintHelper.addImprint(stack, FloppyKind.SYNC); // something to tell this very stack by
        // The copy is taken before placing, since useOn empties the held stack.
        ItemStack placed = stack.copy();
        // Places the Apple against the top face of the block under the player.
        stack.getItem().useOn(new UseOnContext(level, p, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.atCenterOf(p.blockPosition().below()), Direction.UP, p.blockPosition().below(), false)));
        assertTrue(stack.isEmpty());
        // Finds the placed entity within two blocks of the player's block.
        AppleEntity apple = level.getEntitiesOfClass(AppleEntity.class, new AABB(p.blockPosition()).inflate(2)).get(0);
        assertEquals(p.getUUID(), apple.getOwnerUuid());

        // 8 blocks away, the APPLe has 60 ticks to come within 6.
        p.teleportTo(p.getX() + 8, p.getY(), p.getZ());
        TestServer.tick(60);
        assertTrue(apple.distanceTo(p) < 6, "follows: " + apple.distanceTo(p));
        // A further 30 blocks with only 5 ticks to get back within 4.
        p.teleportTo(p.getX() + 30, p.getY(), p.getZ());
        TestServer.tick(5);
        assertTrue(apple.distanceTo(p) < 4, "returns: " + apple.distanceTo(p));

        // A new sturdy hostile 6 blocks from the player gives the APPLe a target near its owner.
        ManusVindictaeZombie hostile = sturdy(Skill.mob(p, 6));
        TestServer.tick(100); // it picks the hostile near its owner and casts skill 3: 60 + the owner's attack, twice
        // The skill payload names the APPLe as caster, the hostile as target, skill 3, and true.
        assertTrue(Skill.sent(p, FlambergeSkillPayload.class).contains(new FlambergeSkillPayload(apple.getId(), hostile.getId(), 3, true)));
        assertEquals(1000 - 2 * (60 + atk), hostile.getHealth(), 1e-3);

        // The owner's main hand is emptied before the interaction.
        p.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, apple)); // the owner takes it back
        assertTrue(apple.isRemoved());
        // ItemStack.matches compares item, count and components, so the returned stack must still
        // carry the imprint added before placing.
        assertTrue(ItemStack.matches(placed, p.getInventory().items.stream().filter(s -> s.is(ModItems.APPLE.get())).findFirst().orElseThrow()));
    }
}
