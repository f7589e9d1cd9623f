// Stand-in for Mojang's RenderSystem: keeps the model-view stack the mod pushes and draws nothing.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import org.joml.Matrix4fStack;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW_STACK; }

    /**
     * This method and the state calls below do nothing here, whereas the real RenderSystem applies
     * the matrix and sets OpenGL state.
     */
    public static void applyModelViewMatrix() {}

    public static void setShader(Supplier<ShaderInstance> supplier) {}

    public static void setShaderColor(float r, float g, float b, float a) {}

    public static void setShaderTexture(int unit, ResourceLocation texture) {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor,
            GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {}

    public static void depthMask(boolean mask) {}

    public static void enableDepthTest() {}

    public static void enableCull() {}

    public static void disableCull() {}

    public static void enablePolygonOffset() {}

    public static void disablePolygonOffset() {}

    public static void polygonOffset(float factor, float units) {}
}
