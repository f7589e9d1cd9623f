/*
 * Hooks the end of the client's level-load status tick and tells the suitcase transition effect
 * when the level can be shown.
 */
package cn.lanvovik.reverse_mc.mixin.client;

import cn.lanvovik.reverse_mc.client.SuitcaseTransitionFx;

import net.minecraft.client.multiplayer.LevelLoadStatusManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After each load-status tick, notifies {@link SuitcaseTransitionFx} once
 * {@code LevelLoadStatusManager.levelReady()} reports that the level is ready.
 */
@Mixin(LevelLoadStatusManager.class)
public abstract class LevelLoadStatusMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void reverseMc$onLevelReady(CallbackInfo ci) {
        LevelLoadStatusManager self = (LevelLoadStatusManager) (Object) this;
        // Checked after every tick rather than once, so onChunksReady runs on each tick in which
        // levelReady() is true, not only the first.
        if (self.levelReady()) {
            SuitcaseTransitionFx.onChunksReady();
        }
    }
}
