// Stand-in for Mojang's GlStateManager: the GL state calls the mod makes (no GL here).
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    public static void _texParameter(int target, int name, int value) {}

    public enum SourceFactor {
        ONE, SRC_ALPHA
    }

    public enum DestFactor {
        ZERO, ONE
    }
}
