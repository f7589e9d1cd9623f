/*
 * Changes vanilla rain while StormClientHandler reports an active storm. Rain particles are
 * dropped, the rain texture scroll is reversed and halved, and the height where each rain column
 * stops is moved. Outside a storm, every hook passes the original value or call through unchanged.
 * Each hook reads the storm flag on its own, so all three effects switch together without shared
 * state.
 */
package cn.lanvovik.reverse_mc.mixin.client;

import cn.lanvovik.reverse_mc.client.PigeonBoundaryRenderer;
import cn.lanvovik.reverse_mc.client.StormClientHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(LevelRenderer.class)
@OnlyIn(Dist.CLIENT)
public class LevelRendererTickRainMixin {

    /**
     * require = 0 lets loading continue if this call site is not found in tickRain. In that case
     * rain particles are simply not suppressed.
     */
    @Redirect(
            method = "tickRain",
            require = 0,
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/ClientLevel;addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"
            )
    )
    private static void reverse_mc$suppressVanillaRainParticle(
            ClientLevel level,
            ParticleOptions particle,
            double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed
    ) {
        // Other particle types passed to this call still spawn during a storm.
        if (StormClientHandler.isStormActive() && particle == ParticleTypes.RAIN) {
            return;
        }

        level.addParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /**
     * Halves the reversed scroll: a vanilla scroll value of 0.8 becomes -0.4.
     */
    private static final float SPEED_FACTOR = 0.5f;

    /**
     * Reverses and slows the rain texture scroll during a storm so that rain
     * visually falls upward.
     */
    @ModifyVariable(
            method = "renderSnowAndRain",
            at = @At(value = "STORE"),
            ordinal = 4
    )
    private float reverse_mc$reverseRainScroll(float scroll) {
        // The injector takes the fifth float local (ordinal 4) each time renderSnowAndRain stores
        // it. The negation flips the scroll direction, and SPEED_FACTOR slows it.
        if (StormClientHandler.isStormActive()) {
            return -scroll * SPEED_FACTOR;
        }
        return scroll;
    }

    /**
     * Rain in a column is drawn only above the height this returns, so the value chosen here
     * decides where rain appears during a storm.
     */
    @Redirect(
            method = "renderSnowAndRain",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;getHeight(Lnet/minecraft/world/level/levelgen/Heightmap$Types;II)I"
            )
    )
    private int reverse_mc$rainHeightOverride(Level level, Heightmap.Types type, int x, int z) {
        if (!StormClientHandler.isStormActive()) {
            return level.getHeight(type, x, z);
        }

        ClientLevel clientLevel = Minecraft.getInstance().level;
        // Adding 0.5 tests the centre of the block column rather than its corner.
        if (clientLevel != null && PigeonBoundaryRenderer.isInsidePigeonZone(
                clientLevel.dimension(),
                (double) x + 0.5D,
                (double) z + 0.5D
        )) {
            // Far above the build limit, so no rain is drawn in columns inside a pigeon zone.
            return clientLevel.getMaxBuildHeight() + 1024;
        }

        // Elsewhere the world floor is returned, so rain shows down through roofs and overhangs.
        return level.getMinBuildHeight();
    }
}
