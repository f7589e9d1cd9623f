package cn.lanvovik.reverse_mc.client.flamberge;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;

/**
 * Custom RenderTypes for the Flamberge procedural FX. The colored layers bind a
 * pure white texture so each primitive keeps its own vertex color. All FX layers
 * multiply the camera-view rotation into the model-view via
 * {@link #CAMERA_VIEW_LAYERING}, and geometry is emitted in camera-relative
 * coordinates (float precision near origin).
 */
public final class FxRenderTypes {
    public static final ResourceLocation WHITE_TEXTURE = ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/misc/white.png");
    /**
     * Packed light with block and sky light both at the maximum, so FX are unaffected by world
     * lighting.
     */
    private static final int FULLBRIGHT_LIGHT = 0xF000F0;

    private FxRenderTypes() {
    }

    /**
     * Rotation matrix built from the inverse (conjugate) of the main camera's
     * rotation.
     */
    private static Matrix4f cameraViewMatrix() {
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // The conjugate of a unit quaternion is its inverse. A fresh quaternion is passed so the
        // camera's own rotation is not mutated.
        return new Matrix4f().rotation(camera.rotation().conjugate(new Quaternionf()));
    }

    /**
     * Layering that multiplies the camera view rotation into the model-view
     * while a FX layer is drawn, and restores it afterwards.
     */
    private static final RenderStateShard.LayeringStateShard CAMERA_VIEW_LAYERING = new RenderStateShard.LayeringStateShard(
            "reverse_mc_camera_view",
            () -> {
                // The push here must pair with the pop in the clear callback, or the model-view
                // stack leaks one matrix per draw.
                RenderSystem.getModelViewStack().pushMatrix();
                RenderSystem.getModelViewStack().mul(cameraViewMatrix());
                RenderSystem.applyModelViewMatrix();
            },
            () -> {
                RenderSystem.getModelViewStack().popMatrix();
                RenderSystem.applyModelViewMatrix();
            });

    /**
     * Runs {@code flush} with the camera-view rotation multiplied into the
     * model-view, restoring the model-view afterwards even if the flush throws.
     */
    public static void flushWithCameraView(Runnable flush) {
        // This mirrors CAMERA_VIEW_LAYERING for callers flushing buffers themselves. The finally
        // block keeps the stack balanced if the flush fails.
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.mul(cameraViewMatrix());
        RenderSystem.applyModelViewMatrix();
        try {
            flush.run();
        } finally {
            mv.popMatrix();
            RenderSystem.applyModelViewMatrix();
        }
    }

    /** Shader shared by the colored FX layers: vanilla's position-color-tex-lightmap shader. */
    private static RenderStateShard.ShaderStateShard fxShader() {
        return new RenderStateShard.ShaderStateShard(GameRenderer::getPositionColorTexLightmapShader);
    }

    private static RenderStateShard.TextureStateShard whiteTexture() {
        // Blur and mipmap are off, so texel (0,0) samples pure white.
        return new RenderStateShard.TextureStateShard(WHITE_TEXTURE, false, false);
    }

    // Additive glow layer. The UV written by EmissiveVertexWriter samples the white
    // texture so the vertex color passes through unchanged.
    public static final RenderType ADDITIVE = RenderType.create(
            "reverse_mc_additive",
            DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP,
            VertexFormat.Mode.QUADS,
            1048576,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(fxShader())
                    .setTextureState(whiteTexture())
                    .setTransparencyState(RenderType.LIGHTNING_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.NO_DEPTH_TEST) // visible through blocks
                    .setWriteMaskState(RenderType.COLOR_WRITE)
                    .setCullState(RenderType.NO_CULL)
                    .setLightmapState(RenderStateShard.LIGHTMAP)
                    .setOverlayState(RenderStateShard.NO_OVERLAY)
                    .setLayeringState(CAMERA_VIEW_LAYERING)
                    .createCompositeState(false));
    // Alpha-blended layer, depth-tested + depth-written so it hides/is hidden by terrain.
    // Same pos-color-tex-lightmap layout as additive.
    public static final RenderType TRANSLUCENT = RenderType.create(
            "reverse_mc_translucent",
            DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP,
            VertexFormat.Mode.QUADS,
            1048576,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(fxShader())
                    .setTextureState(whiteTexture())
                    .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(RenderType.LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(RenderType.COLOR_DEPTH_WRITE)
                    .setCullState(RenderType.NO_CULL)
                    .setLightmapState(RenderStateShard.LIGHTMAP)
                    .setOverlayState(RenderStateShard.NO_OVERLAY)
                    .setLayeringState(CAMERA_VIEW_LAYERING)
                    .createCompositeState(false));

    /**
     * Textured alpha-blended RenderType using the position-tex shader and the
     * POSITION_TEX vertex format. Depth-tested + depth-written, no culling.
     */
    public static final RenderType TRANSLUCENT_TEX = RenderType.create(
            "reverse_mc_translucent_tex",
            DefaultVertexFormat.POSITION_TEX,
            VertexFormat.Mode.QUADS,
            1048576,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionTexShader))
                    .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(RenderType.LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(RenderType.COLOR_DEPTH_WRITE)
                    .setCullState(RenderType.NO_CULL)
                    .setLayeringState(CAMERA_VIEW_LAYERING)
                    .createCompositeState(false));

    /**
     * Textured alpha-blended RenderType with per-vertex color (POSITION_TEX_COLOR),
     * using the position-tex-color shader. Otherwise mirrors TRANSLUCENT_TEX state.
     */
    public static final RenderType TRANSLUCENT_TEX_COLOR = RenderType.create(
            "reverse_mc_translucent_tex_color",
            DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS,
            1048576,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(GameRenderer::getPositionTexColorShader))
                    .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(RenderType.LEQUAL_DEPTH_TEST)
                    .setWriteMaskState(RenderType.COLOR_DEPTH_WRITE)
                    .setCullState(RenderType.NO_CULL)
                    .setLayeringState(CAMERA_VIEW_LAYERING)
                    .createCompositeState(false));

    // Dedicated buffer source so we never disturb the world's own batches.
    private static final MultiBufferSource.BufferSource SHARED_SOURCE =
            MultiBufferSource.immediate(new ByteBufferBuilder(1048576));

    /**
     * Wraps the POSITION_COLOR_TEX_LIGHTMAP buffer so every vertex is pinned to a
     * constant UV of 0 (valid texel on the white texture) and the fullbright
     * lightmap. The FX geometry layer only ever sets position + color, so this
     * shim is the sole place UV/light get supplied.
     */
    private static final class EmissiveVertexWriter implements VertexConsumer {
        /**
         * open is true between addVertex and the setColor that ends the vertex.
         */
        private final VertexConsumer delegate;
        private boolean open;

        EmissiveVertexWriter(VertexConsumer delegate) {
            this.delegate = delegate;
        }

        private void closeVertex() {
            delegate.setUv(0f, 0f);
            delegate.setLight(FULLBRIGHT_LIGHT);
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // A vertex left open without a colour still gets its UV and light before the next one
            // starts.
            if (open) {
                closeVertex();
            }
            delegate.addVertex(x, y, z);
            open = true;
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // The packed setColor(int) that FxKit calls is expanded by VertexConsumer's default
            // into this four-argument form, so the hook runs for every vertex.
            delegate.setColor(r, g, b, a);
            if (open) {
                // Color is the last attribute callers set, so it ends the vertex — finish it here.
                closeVertex();
                open = false;
            }
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            // Caller UVs are discarded; closeVertex writes (0,0) instead.
            return this; // ignore — always sample the white texel at 0,0
        }

        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            // Caller light is discarded in favour of FULLBRIGHT_LIGHT.
            return this;
        }
    }

    /**
     * Each call wraps the shared buffer in a new writer, so per-vertex state is not shared between
     * callers.
     */
    public static VertexConsumer additiveConsumer() {
        return new EmissiveVertexWriter(SHARED_SOURCE.getBuffer(ADDITIVE));
    }

    /** Position + color writer for {@link #TRANSLUCENT}; UV and light are filled in automatically. */
    public static VertexConsumer translucentConsumer() {
        return new EmissiveVertexWriter(SHARED_SOURCE.getBuffer(TRANSLUCENT));
    }

    /** POSITION_TEX writer for {@link #TRANSLUCENT_TEX}. */
    public static VertexConsumer translucentTexConsumer() {
        // Pass the consumer straight through. The POSITION_TEX vertex format has
        // exactly two attributes (position, UV0) and no color/light slots — the
        // EmissiveVertexWriter's setColor/setLight close-vertex logic is for the
        // POSITION_COLOR_TEX_LIGHTMAP layers (additive/translucent) and would
        // desync this builder if applied here.
        return SHARED_SOURCE.getBuffer(TRANSLUCENT_TEX);
    }

    /** POSITION_TEX_COLOR writer for {@link #TRANSLUCENT_TEX_COLOR}. */
    public static VertexConsumer translucentTexColorConsumer() {
        // Returned unwrapped, so callers must supply position, UV and colour for every vertex
        // themselves.
        return SHARED_SOURCE.getBuffer(TRANSLUCENT_TEX_COLOR);
    }

    public static void endBatch() {
        // Draws and clears every FX layer accumulated in the shared source. Geometry written
        // before this call is not visible until it runs.
        SHARED_SOURCE.endBatch();
    }
}
