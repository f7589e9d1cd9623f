/*
 * An item that switches a per-player light flag kept in synched entity data. Using it flips the
 * flag on the server only, and entity-data sync carries the new value to the client. isLightOn
 * reads the flag on either side.
 */
package cn.lanvovik.reverse_mc.item;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 平衡伞：主/副手持有时免于暴雨累积，并在持有者身边放置跟随的光源（见 ModEvents 的光源逻辑）。
 * 光源开关保存在玩家的同步数据 {@link #LIGHT_ON} 中，默认开启，使用伞时切换。
 */
public class EquilibriumUmbrellaItem extends Item {

    /** Defined on Player by PlayerUmbrellaLightMixin. */
    public static final EntityDataAccessor<Boolean> LIGHT_ON =
            SynchedEntityData.defineId(Player.class, EntityDataSerializers.BOOLEAN);

    public EquilibriumUmbrellaItem() {
        super(new Properties().stacksTo(1));
    }

    /**
     * Reads the synced value, so the answer matches on client and server once sync arrives.
     */
    public static boolean isLightOn(Player player) {
        return player.getEntityData().get(LIGHT_ON);
    }

    /** Using the umbrella switches its light; the server's value is synced to the client. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the server writes, so both sides end up with one value; a client write would be
        // overwritten.
        if (!level.isClientSide) {
            player.getEntityData().set(LIGHT_ON, !isLightOn(player));
        }
        // Swings on the client and reports the use as handled on the server.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
