/*
 * Cancels the client's right-click use of an item, a block or an entity while the storm is active
 * and the stack in the acting hand carries the GLITCHED component. All three handlers share
 * isGlitchedForUse.
 */
package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.component.ModDataComponents;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Blocks client-side use of glitched items while the storm is active.
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class StormGlitchClientEvents {

    private StormGlitchClientEvents() {}

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (isGlitchedForUse(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (isGlitchedForUse(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
            // Both block use and item use are also set to FALSE, on top of cancelling the event.
            event.setUseBlock(TriState.FALSE);
            event.setUseItem(TriState.FALSE);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (isGlitchedForUse(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
        }
    }

    private static boolean isGlitchedForUse(Player player, InteractionHand hand) {
        // Only client-side levels qualify; a null player or null level returns false.
        if (player == null || player.level() == null || !player.level().isClientSide()) {
            return false;
        }
        if (!StormClientHandler.isStormActive()) {
            return false;
        }
        ItemStack stack = player.getItemInHand(hand);
        // Only the event's hand is checked, so the other hand is judged on its own event.
        return stack.has(ModDataComponents.GLITCHED.get());
    }
}
