// Stand-in for Minecraft's RenderType: a named draw state (vertex format, mode and shards); used as a key for buffers, draws nothing.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    /**
     * This type has no shards here, so setting it up changes nothing, whereas Minecraft's gui type
     * sets a shader, translucent blending and a depth test.
     */
    private static final RenderType GUI = create("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 786432,
            false, false, CompositeState.builder().createCompositeState(false));
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = new HashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    /**
     * The buffer size and the crumbling and sort-on-upload flags are ignored in this stub, whereas
     * Minecraft's RenderType keeps them for how batches are built and uploaded.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    public VertexFormat format() { return format; }

    public VertexFormat.Mode mode() { return mode; }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static RenderType gui() { return GUI; }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, t -> create("entity_translucent", DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP,
                VertexFormat.Mode.QUADS, 1536, true, true, CompositeState.builder()
                        .setTextureState(new TextureStateShard(t, false, false))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL)
                        .setLightmapState(LIGHTMAP).createCompositeState(true)));
    }

    private static final class CompositeRenderType extends RenderType {
        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.shards.forEach(RenderStateShard::setupRenderState),
                    () -> state.shards.forEach(RenderStateShard::clearRenderState));
        }
    }

    // The shards a composite render type sets up, in order.
    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) { this.shards = shards; }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public CompositeStateBuilder setShaderState(ShaderStateShard s) { return add(s); }

            public CompositeStateBuilder setTextureState(TextureStateShard s) { return add(s); }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard s) { return add(s); }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard s) { return add(s); }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard s) { return add(s); }

            public CompositeStateBuilder setCullState(CullStateShard s) { return add(s); }

            public CompositeStateBuilder setLightmapState(LightmapStateShard s) { return add(s); }

            public CompositeStateBuilder setOverlayState(OverlayStateShard s) { return add(s); }

            public CompositeStateBuilder setLayeringState(LayeringStateShard s) { return add(s); }

            /**
             * The outline flag is ignored here, whereas Minecraft's CompositeState keeps it to
             * decide outline rendering.
             */
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(List.copyOf(shards)); }
        }
    }
}
