/*
 * Registers the umbrella's LIGHT_ON flag in every player's synched entity data with a default of
 * true. This lets EquilibriumUmbrellaItem read and set the flag on any player.
 */
package cn.lanvovik.reverse_mc.mixin;

import cn.lanvovik.reverse_mc.item.EquilibriumUmbrellaItem;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerUmbrellaLightMixin {
    /**
     * Runs at TAIL, after the vanilla definitions. The key must be defined here before get or set
     * is called on it.
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void reverseMC$defineUmbrellaLight(SynchedEntityData.Builder builder, CallbackInfo ci) {
        builder.define(EquilibriumUmbrellaItem.LIGHT_ON, true);
    }
}
