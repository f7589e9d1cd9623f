// Stand-in for Mojang's RenderSystem: keeps the render state the mod sets (model-view stack, shader, colour, textures) and draws nothing.
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.joml.Matrix4fStack;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final Map<Integer, ResourceLocation> SHADER_TEXTURES = new HashMap<>();
    private static Supplier<ShaderInstance> shader;
    private static boolean blend;
    private static boolean depthMask = true;

    private RenderSystem() {}

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW_STACK; }

    public static void applyModelViewMatrix() {}

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier; }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) { SHADER_TEXTURES.put(unit, texture); }

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static void defaultBlendFunc() {}

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor,
            GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {}

    public static void depthMask(boolean mask) { depthMask = mask; }

    public static void enableDepthTest() {}

    public static void enableCull() {}

    public static void disableCull() {}

    public static void enablePolygonOffset() {}

    public static void disablePolygonOffset() {}

    public static void polygonOffset(float factor, float units) {}
}
