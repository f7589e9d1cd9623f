/*
 * Client-only particle that discards the velocity it is spawned with and climbs at a constant
 * vertical speed for 20 ticks, fading out over its last 8. The constructor hands zero motion to
 * the base class, and each tick resets the vertical speed before the base movement step runs. The
 * nested provider fixes the black-or-white tint and the sprite set per provider, in the same way
 * as the collapse particle.
 */
package cn.lanvovik.reverse_mc.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Rising particle that ignores its initial velocity and instead climbs at a constant speed,
 * fading out over its last ticks. Tinted black or white depending on the provider it was
 * created by.
 */
@OnlyIn(Dist.CLIENT)
public class PigeonSpiralParticle extends TextureSheetParticle {

    private static final int LIFETIME = 20;
    private static final int FADE_TICKS = 8;
    /**
     * Vertical speed in blocks per tick. Over the full life it lifts the particle 20 × 0.10 = 2.0
     * blocks.
     */
    private static final double RISE_SPEED = 0.10D;

    public PigeonSpiralParticle(ClientLevel level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed,
                                boolean black, SpriteSet sprites) {
        // The xSpeed, ySpeed and zSpeed arguments are accepted only to match the provider
        // signature and are never passed on.
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.setSpriteFromAge(sprites);

        this.gravity = 0.0F;
        this.friction = 1.0F;
        this.hasPhysics = false;
        // This particle is slightly larger than the collapse particle's 0.1.
        this.quadSize = 0.12F;
        this.lifetime = LIFETIME;

        if (black) {
            this.setColor(0.05F, 0.05F, 0.05F);
        } else {
            this.setColor(1.0F, 1.0F, 1.0F);
        }
    }

    @Override
    public void tick() {
        // The speed is assigned before super.tick so the base move uses it. With zero gravity and
        // friction 1.0, the climb stays exactly RISE_SPEED every tick.
        this.yd = RISE_SPEED;
        super.tick();
        int remaining = this.lifetime - this.age;
        // Example: at age 16, remaining is 4 and alpha is 4/8 = 0.5. At age 20 alpha reaches 0.
        if (remaining <= FADE_TICKS) {
            this.setAlpha(Math.max(0.0F, remaining / (float) FADE_TICKS));
        }
    }

    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final boolean black;

        public Provider(SpriteSet sprites, boolean black) {
            this.sprites = sprites;
            this.black = black;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            // The velocity is forwarded, but the constructor drops it.
            return new PigeonSpiralParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, black, sprites);
        }
    }
}
