// Stand-in for Minecraft's MultiBufferSource: gives a vertex consumer per render type; ending a batch runs the type's set-up and clear (no drawing).
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate(ByteBufferBuilder sharedBuffer) { return immediateWithBuffers(new LinkedHashMap<>(), sharedBuffer); }

    static BufferSource immediateWithBuffers(Map<RenderType, ByteBufferBuilder> fixedBuffers, ByteBufferBuilder sharedBuffer) {
        return new BufferSource(sharedBuffer, fixedBuffers);
    }

    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        protected final Map<RenderType, ByteBufferBuilder> fixedBuffers;
        protected final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder sharedBuffer, Map<RenderType, ByteBufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            BufferBuilder builder = startedBuilders.get(renderType);
            if (builder != null) return builder;
            ByteBufferBuilder memory = fixedBuffers.get(renderType);
            if (memory == null) {
                // The shared buffer holds one batch at a time: starting another type ends the open ones.
                for (RenderType open : startedBuilders.keySet().toArray(new RenderType[0])) {
                    if (!fixedBuffers.containsKey(open)) endBatch(open);
                }
                memory = sharedBuffer;
            }
            builder = new BufferBuilder(memory, renderType.mode(), renderType.format());
            startedBuilders.put(renderType, builder);
            return builder;
        }

        public void endBatch() {
            for (RenderType type : startedBuilders.keySet().toArray(new RenderType[0])) endBatch(type);
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = startedBuilders.remove(renderType);
            if (builder == null) return;
            var mesh = builder.build();
            if (mesh != null) {
                renderType.setupRenderState();
                // The mesh is closed without being drawn here, whereas Minecraft's BufferSource
                // uploads and draws it between the set-up and the clear.
                mesh.close();
                renderType.clearRenderState();
            }
        }
    }
}
