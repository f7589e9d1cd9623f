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
 * The storm's rain, falling upward: keeps its spawn velocity unchanged, passes through blocks and
 * fades out over its last ticks.
 * <p>
 * Live particles are counted so StormClientHandler can hold them under its cap. The count goes
 * up when a particle is created and down when it dies; particles the engine drops without
 * removing them (the per-sheet limit evicting the oldest, or a level change) are never counted
 * down, which {@link #healInflatedCount()} and {@link #resetActiveCount()} make up for.
 */
@OnlyIn(Dist.CLIENT)
public class CustomStormRainParticle extends TextureSheetParticle {

    /**
     * At the handler's rise of 0.22 blocks per tick a particle climbs about 35 blocks, from 15
     * below the player's feet to about 20 above them.
     */
    private static final int LIFETIME = 160;
    /**
     * Fading starts once 20 ticks remain, at age 140 of 160.
     */
    private static final int FADE_TICKS = 20;
    private static final float ALPHA = 0.8F;

    /** Particles created in the current generation and not yet removed. */
    private static int activeCount = 0;
    /** Bumped by every reset, so particles counted before it are not counted down after it. */
    private static int generation = 0;
    private static long lastDeathMillis = 0L;
    /**
     * Current-generation particles that ticked since the last heal. A long, since it keeps
     * growing while no heal is called.
     */
    private static long tickedSinceHeal = 0L;
    /** Current-generation particles created since the last heal. */
    private static long spawnedSinceHeal = 0L;

    /**
     * Set once at creation. A later reset makes this differ from generation, so the particle is
     * left out of the count.
     */
    private final int countedGeneration;

    public CustomStormRainParticle(ClientLevel level, double x, double y, double z,
                                   double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        // The position-only constructor is used because the velocity one randomizes the speed;
        // the rain keeps exactly the velocity it was spawned with.
        super(level, x, y, z);
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        this.pickSprite(sprites);

        // No gravity, friction of 1 and no collision: the drop rises at a constant speed and
        // passes through the ground it spawns under.
        this.gravity = 0.0F;
        this.friction = 1.0F;
        this.hasPhysics = false;
        this.quadSize = 0.12F;
        this.lifetime = LIFETIME;
        this.setAlpha(ALPHA);

        // This particle is counted in the generation current at creation. Only that generation's
        // count is ever decremented for it.
        this.countedGeneration = generation;
        activeCount++;
        spawnedSinceHeal++;
    }

    @Override
    public void tick() {
        if (this.countedGeneration == generation) {
            // Only current-generation ticks feed the heal, matching activeCount, which counts only
            // the current generation.
            tickedSinceHeal++;
        }
        // super.tick ages the particle and may remove it at the end of its life. The remaining
        // ticks are read after that, so they can reach zero.
        super.tick();
        int remaining = this.lifetime - this.age;
        if (remaining <= FADE_TICKS) {
            // Linear fade from ALPHA, e.g. remaining 10 gives half of it, clamped at zero.
            this.setAlpha(Math.max(0.0F, ALPHA * remaining / (float) FADE_TICKS));
        }
    }

    @Override
    public void remove() {
        // Counted down only once, and only when the particle belongs to the current count.
        if (this.isAlive()) {
            // The zero guard keeps the count from going negative after a heal has lowered it below
            // the particles still alive.
            if (this.countedGeneration == generation && activeCount > 0) {
                activeCount--;
            }
            // Recorded for every death, including particles from an earlier generation.
            lastDeathMillis = System.currentTimeMillis();
        }
        super.remove();
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent sheet so the alpha and the fade blend.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Live rain particles as counted: created and not yet removed. */
    public static int getActiveCount() {
        // Between heals this can exceed the true number, by the particles dropped without removal.
        return activeCount;
    }

    /** When a rain particle last died, from System.currentTimeMillis(); 0 if none has yet. */
    public static long getLastDeathMillis() {
        return lastDeathMillis;
    }

    /**
     * Clears the count, for when the particles are gone without having died (new level, logout)
     * or the count has stalled. Particles still alive from before are no longer counted.
     */
    public static void resetActiveCount() {
        // The generation is bumped before zeroing, so remove() on older particles no longer
        // decrements the new count. Only equality is compared, so int wraparound does no harm.
        generation++;
        activeCount = 0;
        tickedSinceHeal = 0L;
        spawnedSinceHeal = 0L;
    }

    /**
     * Lowers the count to what can still be alive. The engine ticks every particle it holds once
     * per tick, so a counted particle that is still alive either ticked since the last heal or was
     * created since then and is waiting to be added; anything above that was dropped without
     * dying. Meant to be called once per client tick, before spawning.
     */
    public static void healInflatedCount() {
        // No tick seen means the engine has not ticked since the last heal (or holds none of the
        // counted particles, which the handler's stall reset covers). The spawns are then kept
        // for the next heal, since they have not been ticked yet either.
        if (tickedSinceHeal == 0) return;
        // For example, 50 ticked plus 10 spawned gives 60, so a count of 80 is lowered to 60.
        long possible = tickedSinceHeal + spawnedSinceHeal;
        if (activeCount > possible) {
            // The cast cannot overflow, because possible is below activeCount, which is an int.
            activeCount = (int) possible;
        }
        tickedSinceHeal = 0L;
        spawnedSinceHeal = 0L;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new CustomStormRainParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
