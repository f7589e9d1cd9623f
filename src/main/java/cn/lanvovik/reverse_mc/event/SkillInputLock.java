/*
 * Cancels item right-clicks, block right-clicks, entity interactions and block left-clicks on the
 * server while the player has an active Flamberge, DynTAC or Apple skill. Each skill's server
 * class is asked by the player's UUID.
 */
package cn.lanvovik.reverse_mc.event;

import cn.lanvovik.reverse_mc.item.AppleSkillServer;
import cn.lanvovik.reverse_mc.item.DynTACSkillServer;
import cn.lanvovik.reverse_mc.item.FlambergeSkillServer;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * 施放 Flamberge / DynTAC / Apple 技能时禁用交互：点击物品、方块、实体。
 */
@EventBusSubscriber(modid = "reverse_mc")
public final class SkillInputLock {
    private SkillInputLock() {}

    private static boolean isCasting(Player player) {
        if (player == null) return false;
        UUID id = player.getUUID();
        // Any one of the three skills being active is enough to block input.
        return FlambergeSkillServer.isSkillActive(id)
                || DynTACSkillServer.isSkillActive(id)
                || AppleSkillServer.isSkillActive(id);
    }

    private static boolean castingDuring(PlayerInteractEvent event) {
        // Only the server copy of an event is cancelled. Client-side events pass through
        // unchanged.
        if (event.getLevel().isClientSide()) return false;
        if (event.getEntity() instanceof Player player) return isCasting(player);
        return false;
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (castingDuring(event)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (castingDuring(event)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (castingDuring(event)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Cancelling here stops the player from starting to break the block while casting.
        if (castingDuring(event)) event.setCanceled(true);
    }
}
