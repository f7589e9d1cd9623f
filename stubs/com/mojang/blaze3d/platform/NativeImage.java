// Stand-in for Mojang's NativeImage: an image kept as plain pixels; reading decodes PNG bytes with javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Bad image data");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        // Pixels stay ARGB from getRGB; Mojang's image packs them ABGR.
        img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
        return out;
    }

    public void setPixelRGBA(int x, int y, int color) { pixels[y * width + x] = color; }

    @Override
    public void close() {}
}
