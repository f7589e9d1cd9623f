/*
 * Mixin on PowderSnowBlock.getCollisionShape that gives a full block shape to players wearing
 * ELCHGEWEIH in the chest slot. The player's feet must be at or just below the block top, so they
 * stand on powder snow instead of sinking. Every other case falls through to the vanilla shape.
 */
package cn.lanvovik.reverse_mc.mixin;

import cn.lanvovik.reverse_mc.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.PowderSnowBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 胸甲栏装备 ELCHGEWEIH 的玩家能站在细雪方块上不下陷。
 */
@Mixin(PowderSnowBlock.class)
public abstract class PowderSnowBlockMixin {

    @Inject(method = "getCollisionShape", at = @At("HEAD"), cancellable = true)
    private void reverseMc$elchgeweihWalkOnPowderSnow(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            CollisionContext context,
            CallbackInfoReturnable<VoxelShape> cir) {
        // 只处理实体碰撞上下文
        if (!(context instanceof EntityCollisionContext ecc)) {
            return;
        }
        Entity entity = ecc.getEntity();
        // Mobs and other entities keep the vanilla shape even if they wear the item.
        if (!(entity instanceof Player player)) {
            return;
        }
        ItemStack chestplate = player.getItemBySlot(EquipmentSlot.CHEST);
        if (!chestplate.is(ModItems.ELCHGEWEIH.get())) {
            return;
        }
        // 脚部不低于方块顶部 0.1 时才视为实心方块
        double feetY = entity.getY();
        // The top face of the block at pos; for pos.y 64 this is 65.0.
        double blockTop = pos.getY() + 1.0;
        // The 0.1 tolerance lets slightly sunk feet still count. With a top of 65.0, feet at 64.95
        // get a solid block, but feet at 64.5 keep the vanilla shape, so a player who has already
        // sunk stays in.
        if (feetY >= blockTop - 0.1) {
            cir.setReturnValue(Shapes.block());
        }
    }
}
