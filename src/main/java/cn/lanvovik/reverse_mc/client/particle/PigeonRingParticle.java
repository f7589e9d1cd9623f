/*
 * A client-side particle that draws a flat, camera-independent quad in a fixed tint. Its size and
 * facing come from PigeonRingParticleOptions. Over its short life it grows from 60% of the target
 * scale toward the full target and fades in from transparent toward 0.85 alpha. The nested
 * Provider builds one from the registered sprite set for each spawn request.
 */
package cn.lanvovik.reverse_mc.client.particle;

import cn.lanvovik.reverse_mc.storm.PigeonRingParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class PigeonRingParticle extends TextureSheetParticle {
    /**
     * Lifetime in ticks.
     */
    private static final int LIFETIME = 10;
    private final float targetScale;
    private final SingleQuadParticle.FacingCameraMode facingMode;

    // Fixed quad orientations (independent of the camera), selected by the options' orientation index
    private static final SingleQuadParticle.FacingCameraMode[] FIXED_FACING = new SingleQuadParticle.FacingCameraMode[]{
            (quaternion, camera, partialTick) -> quaternion.rotateY((float) (Math.PI / 2.0)),
            (quaternion, camera, partialTick) -> quaternion.rotateY((float) (-Math.PI / 2.0)),
            (quaternion, camera, partialTick) -> {},
            (quaternion, camera, partialTick) -> quaternion.rotateY((float) Math.PI)
    };

    public PigeonRingParticle(ClientLevel level, double x, double y, double z,
                              PigeonRingParticleOptions options, SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        pickSprite(sprites);
        this.gravity = 0.0F;
        this.friction = 1.0F;
        this.hasPhysics = false;
        this.lifetime = LIFETIME;
        // A negative scale from the options is clamped to zero, so the quad size is never
        // negative.
        this.targetScale = Math.max(0.0F, options.getScale());
        // floorMod maps any int, including negatives, into 0..3; for example -1 gives 3 (a half
        // turn) and 5 gives 1.
        this.facingMode = FIXED_FACING[Math.floorMod(options.getOrientation(), FIXED_FACING.length)];
        // The particle starts at 60% of the target size and fully transparent, and tick eases both
        // values upward.
        this.quadSize = this.targetScale * 0.6F;
        this.alpha = 0.0F;
        this.setColor(0.63F, 0.31F, 1.0F);
    }

    @Override
    public SingleQuadParticle.FacingCameraMode getFacingCameraMode() {
        return this.facingMode;
    }

    @Override
    public void tick() {
        // The previous position is copied every tick and no velocity is applied, so render
        // interpolation keeps the particle still.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The post-increment compares the age before adding one, so ages 0 through 9 run the
        // easing and the tick at age 10 removes the particle.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        // Each tick closes 35% of the remaining gap; with a target of 1.0 the size goes 0.6, 0.74,
        // 0.831.
        this.quadSize = Mth.lerp(0.35F, this.quadSize, this.targetScale);
        // Alpha rises 0, 0.3825, about 0.593, approaching 0.85 without reaching it.
        this.alpha = Mth.lerp(0.45F, this.alpha, 0.85F);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // A translucent sheet is required for the alpha fade to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<PigeonRingParticleOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(PigeonRingParticleOptions type, ClientLevel level,
                                       double x, double y, double z, double xd, double yd, double zd) {
            // The velocity arguments are ignored.
            return new PigeonRingParticle(level, x, y, z, type, this.sprites);
        }
    }
}
