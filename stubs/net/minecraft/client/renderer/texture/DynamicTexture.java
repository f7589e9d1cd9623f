// Stand-in for Minecraft's DynamicTexture: a texture made from a NativeImage the code draws into.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(NativeImage pixels) {}

    /**
     * Uploads nothing here; Minecraft's sends the pixels to the GPU.
     */
    public void upload() {}
}
