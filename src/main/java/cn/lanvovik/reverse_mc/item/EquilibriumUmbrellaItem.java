package cn.lanvovik.reverse_mc.item;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * 平衡伞：主/副手持有时免于暴雨累积，并在持有者身边放置跟随的光源（见 ModEvents 的光源逻辑）。
 * 光源开关保存在玩家的同步数据 {@link #LIGHT_ON} 中，默认开启。
 */
public class EquilibriumUmbrellaItem extends Item {

    /** Defined on Player by PlayerUmbrellaLightMixin. */
    public static final EntityDataAccessor<Boolean> LIGHT_ON =
            SynchedEntityData.defineId(Player.class, EntityDataSerializers.BOOLEAN);

    public EquilibriumUmbrellaItem() {
        super(new Properties().stacksTo(1));
    }

    public static boolean isLightOn(Player player) {
        return player.getEntityData().get(LIGHT_ON);
    }
}
