/*
 * Mixin on Mob.isSunBurnTick that forces false on the server for mobs with inverted heal and harm.
 * This applies during the window PreStormHelper reports, so those mobs do not catch fire in
 * daylight then.
 */
package cn.lanvovik.reverse_mc.mixin;

import cn.lanvovik.reverse_mc.storm.PreStormHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class MobSunSensitivityMixin {

    @Inject(method = "isSunBurnTick", at = @At("HEAD"), cancellable = true)
    private void reverseMc$noUndeadSunBurnInPreStorm(CallbackInfoReturnable<Boolean> cir) {
        Mob self = (Mob) (Object) this;
        // Mobs without inverted heal and harm keep the vanilla result.
        if (!self.isInvertedHealAndHarm()) return;
        // Client levels are skipped because PreStormHelper needs a ServerLevel.
        if (!(self.level() instanceof ServerLevel sl)) return;
        if (PreStormHelper.isPreStormWindow(sl)) {
            // 暴风预备期内亡灵不会在日光下燃烧
            cir.setReturnValue(false);
        }
    }
}
