/*
 * Mixin into ServerPlayer.drop(boolean) that checks the player's UUID against three skill servers
 * at method start. When any of them reports an active skill, it returns false and skips the
 * vanilla drop, so items cannot be thrown while a Flamberge, DynTAC or Apple skill runs.
 */
package cn.lanvovik.reverse_mc.mixin;

import cn.lanvovik.reverse_mc.item.AppleSkillServer;
import cn.lanvovik.reverse_mc.item.DynTACSkillServer;
import cn.lanvovik.reverse_mc.item.FlambergeSkillServer;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public class FlambergeDropMixin {

    @Inject(method = "drop(Z)Z", at = @At("HEAD"), cancellable = true)
    private void reverseMc$blockDropDuringSkill(boolean dropStack, CallbackInfoReturnable<Boolean> cir) {
        // The mixin is merged into ServerPlayer, so casting this through Object is valid at
        // runtime.
        java.util.UUID id = ((ServerPlayer) (Object) this).getUUID();
        if (FlambergeSkillServer.isSkillActive(id) || DynTACSkillServer.isSkillActive(id)
                || AppleSkillServer.isSkillActive(id)) {
            cir.setReturnValue(false);
        }
    }
}
