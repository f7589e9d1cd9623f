/*
 * Client-only particle that keeps the velocity it was spawned with, lives 12 ticks and fades to
 * transparent over its last 6. The nested provider stores a sprite set and a black-or-white flag
 * when it is built, and each createParticle call passes both into the constructor. The colour is
 * therefore fixed per provider, not chosen per spawn.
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
 * Short-lived particle that fades out over its last ticks. Tinted black or white depending on
 * the provider it was created by.
 */
@OnlyIn(Dist.CLIENT)
public class PigeonCollapseParticle extends TextureSheetParticle {

    /**
     * Total life in ticks. The base tick counts age up toward this value and removes the particle
     * once it is reached.
     */
    private static final int LIFETIME = 12;
    /**
     * Ticks at the end of life over which alpha ramps down. It must stay above zero because tick
     * divides by it.
     */
    private static final int FADE_TICKS = 6;

    public PigeonCollapseParticle(ClientLevel level, double x, double y, double z,
                                  double xSpeed, double ySpeed, double zSpeed,
                                  boolean black, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        // This is the only sprite selection in the class, so the frame is picked once, for age 0.
        this.setSpriteFromAge(sprites);

        this.gravity = 0.0F;
        // Friction 1.0 leaves the velocity unchanged each tick and zero gravity adds no fall, so
        // the particle keeps its spawn speed. Turning physics off skips block collision.
        this.friction = 1.0F;
        this.hasPhysics = false;
        this.quadSize = 0.1F;
        this.lifetime = LIFETIME;

        if (black) {
            // Near-black values multiply the texture colour down, while 1.0 in the other branch
            // leaves it untouched.
            this.setColor(0.05F, 0.05F, 0.05F);
        } else {
            this.setColor(1.0F, 1.0F, 1.0F);
        }
    }

    @Override
    public void tick() {
        super.tick();
        int remaining = this.lifetime - this.age;
        // Example: at age 8, remaining is 4 and alpha is 4/6 ≈ 0.67. At age 12 alpha reaches 0.
        // Before age 6 the alpha stays at its default.
        if (remaining <= FADE_TICKS) {
            this.setAlpha(Math.max(0.0F, remaining / (float) FADE_TICKS));
        }
    }

    public ParticleRenderType getRenderType() {
        // A translucent sheet is required for the alpha fade to be visible.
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
            return new PigeonCollapseParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, black, sprites);
        }
    }
}
