package cn.lanvovik.reverse_mc.mixin.client.sound;

import com.mojang.blaze3d.audio.Channel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the OpenAL source id from {@link Channel}.
 */
@Mixin(Channel.class)
public interface ChannelSourceAccessor {
    /**
     * The accessor must match the field name "source" in Channel, or the mixin fails to apply.
     */
    @Accessor("source")
    int reverseMc$getSource();
}
