// Stand-in for Minecraft's LevelRenderer: the world renderer (draws nothing); light is not computed here, so every position is full-bright.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    public static int getLightColor(Level level, BlockPos pos) { return 15 << 20 | 15 << 4; }

    /** While it rains, a rain splash on the ground below the camera. */
    public void tickRain(Camera camera) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !level.isRaining()) return;
        Vec3 at = camera.getPosition();
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(at.x), Mth.floor(at.z));
        // One splash per call straight below the camera; Minecraft scatters several in random
        // nearby columns and plays rain sounds.
        level.addParticle(ParticleTypes.RAIN, at.x, ground, at.z, 0.0, 0.0, 0.0);
    }

    /** The rain columns around the camera, from their rain height up, the texture scrolled by time (into a buffer that draws nothing). */
    public void renderSnowAndRain(float partialTick, double camX, double camY, double camZ) {
        Level level = Minecraft.getInstance().level;
        if (level == null || !level.isRaining()) return;
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        float time = level.getGameTime() + partialTick;
        // Ignores biome precipitation, so every column rains.
        for (int z = Mth.floor(camZ) - 5; z <= Mth.floor(camZ) + 5; z++) {
            for (int x = Mth.floor(camX) - 5; x <= Mth.floor(camX) + 5; x++) {
                int rainTop = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                if (rainTop > camY + 5) continue; // covered above the view
                float dx = (float) (x + 0.5 - camX);
                float dz = (float) (z + 0.5 - camZ);
                float scroll = time % 32.0F / 32.0F;
                buffer.addVertex(dx, rainTop, dz).setUv(0.0F, rainTop * 0.25F + scroll);
                buffer.addVertex(dx, (float) camY + 5, dz).setUv(0.0F, ((float) camY + 5) * 0.25F + scroll);
            }
        }
        MeshData mesh = buffer.build();
        if (mesh != null) BufferUploader.drawWithShader(mesh);
    }
}
