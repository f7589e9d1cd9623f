/*
 * Server-side mixin on handleUseItem that cancels the whole use-item handling when the stack in
 * the packet's hand carries the GLITCHED data component. As a result, using such an item does
 * nothing on the server. Empty hands and unmarked stacks are handled normally.
 */
package cn.lanvovik.reverse_mc.mixin;

import cn.lanvovik.reverse_mc.component.ModDataComponents;

import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 手持带 {@link cn.lanvovik.reverse_mc.component.ModDataComponents#GLITCHED} 组件的物品时，
 * 服务端拦截使用物品包。
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerItemUseMixin {

    /**
     * Shadows the listener's own player field, which is the player this connection serves.
     */
    @Shadow
    private ServerPlayer player;

    @Inject(method = "handleUseItem(Lnet/minecraft/network/protocol/game/ServerboundUseItemPacket;)V", at = @At("HEAD"), cancellable = true)
    private void reverseMc$blockGlitchedUse(ServerboundUseItemPacket packet, CallbackInfo ci) {
        ServerPlayer sp = player;
        // With no player, vanilla handling runs unchanged.
        if (sp == null) {
            return;
        }
        // The packet names the hand used, so a glitched item in the other hand does not block the
        // use.
        InteractionHand hand = packet.getHand();
        ItemStack stack = sp.getItemInHand(hand);
        if (stack.isEmpty()) {
            return;
        }
        if (stack.has(ModDataComponents.GLITCHED.get())) {
            // Cancelling at HEAD skips the entire vanilla handler for this packet.
            ci.cancel();
        }
    }

}
