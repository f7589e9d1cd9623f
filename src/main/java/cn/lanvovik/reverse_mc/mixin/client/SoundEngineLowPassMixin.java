/*
 * Gives the sound engine one OpenAL EFX low-pass filter whose strength is set from outside through
 * SoundEngineLowPass. The constructor hook registers an applier that queues each gain onto the
 * engine's executor. There, reverseMc$apply creates the filter on first use, updates its gains,
 * and periodically attaches it to every channel source. Reloading the library clears the filter
 * handle, counter and failure flag, so the next update builds a fresh filter.
 */
package cn.lanvovik.reverse_mc.mixin.client;

import cn.lanvovik.reverse_mc.client.SoundEngineLowPass;
import cn.lanvovik.reverse_mc.mixin.client.sound.ChannelSourceAccessor;

import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundEngineExecutor;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.EXTEfx;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Applies one shared OpenAL low-pass filter to all sound channels, driven by {@link SoundEngineLowPass}. */
@Mixin(SoundEngine.class)
public abstract class SoundEngineLowPassMixin {

    /**
     * Shadowed so the applier can reach the engine's channels and run work on its executor.
     */
    @Shadow @Final private ChannelAccess channelAccess;
    @Shadow @Final private SoundEngineExecutor executor;

    /**
     * 0 means no filter yet. A zero result from alGenFilters is also treated as failure.
     */
    @Unique
    private int reverseMc$filter;
    /**
     * Counts apply calls, not game ticks. Reattachment happens on calls 1, 6, 11 and so on,
     * because the check uses the value before the increment.
     */
    @Unique
    private int reverseMc$tickCounter;

    /**
     * Once set, every apply returns at once until loadLibrary clears it, so a device without EFX
     * hits the failure only once.
     */
    @Unique
    private boolean reverseMc$efxUnavailable;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void reverseMc$registerLowPass(CallbackInfo ci) {
        // OpenAL calls must run on the sound thread, so the applier only queues work on the
        // executor instead of touching OpenAL from the caller's thread.
        SoundEngineLowPass.setApplier(gain -> executor.execute(() -> reverseMc$apply(gain)));
    }

    /**
     * loadLibrary opens the sound device again. The old filter handle is dropped, not deleted, and
     * the next apply generates a new one.
     */
    @Inject(method = "loadLibrary", at = @At("HEAD"))
    private void reverseMc$resetFilter(CallbackInfo ci) {
        reverseMc$filter = 0;
        reverseMc$tickCounter = 0;
        reverseMc$efxUnavailable = false;
    }

    @Unique
    private void reverseMc$apply(float gainHf) {
        if (reverseMc$efxUnavailable) {
            return;
        }
        try {
        if (reverseMc$filter == 0) {
            int f = EXTEfx.alGenFilters();
            // Any pending AL error, including one left by an earlier call, counts as failure here.
            if (f == 0 || AL10.alGetError() != AL10.AL_NO_ERROR) {
                reverseMc$efxUnavailable = true;
                return;
            }
            // If the low-pass type cannot be set, the half-made filter is deleted before EFX is
            // marked unavailable.
            EXTEfx.alFilteri(f, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
            if (AL10.alGetError() != AL10.AL_NO_ERROR) {
                EXTEfx.alDeleteFilters(f);
                reverseMc$efxUnavailable = true;
                return;
            }
            reverseMc$filter = f;
        }
        // GAINHF scales high frequencies: 1 leaves them intact and smaller values muffle them.
        EXTEfx.alFilterf(reverseMc$filter, EXTEfx.AL_LOWPASS_GAINHF, gainHf);
        // A near-full gainHf of 0.999 or more keeps overall volume at 1. Any real muffling also
        // lowers overall gain to 0.85.
        EXTEfx.alFilterf(reverseMc$filter, EXTEfx.AL_LOWPASS_GAIN, gainHf >= 0.999F ? 1f : 0.85f);

        // Re-attach the filter to every channel on every fifth update.
        if ((reverseMc$tickCounter++) % 5 == 0) {
            int f = reverseMc$filter;
            channelAccess.executeOnChannels(stream -> stream.forEach(channel -> {
                // Channels created since the last reattach play unfiltered until the next fifth
                // call.
                int source = ((ChannelSourceAccessor) channel).reverseMc$getSource();
                AL11.alSourcei(source, EXTEfx.AL_DIRECT_FILTER, f);
            }));
        }
        } catch (Throwable t) {
            // Any exception switches the effect off until the next loadLibrary. The handle is
            // zeroed without deleting the filter.
            reverseMc$filter = 0;
            reverseMc$efxUnavailable = true;
        }
    }

}
