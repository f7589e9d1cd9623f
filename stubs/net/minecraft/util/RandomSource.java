// Stand-in for Minecraft's RandomSource: a source of random numbers over java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * Only these draws exist here; Minecraft's RandomSource also has others, such as nextLong and
 * setSeed.
 */
public interface RandomSource {
    static RandomSource create() { return new Simple(new Random()); }

    static RandomSource create(long seed) { return new Simple(new Random(seed)); }

    int nextInt(int bound);

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default double triangle(double mid, double spread) { return mid + spread * (nextDouble() - nextDouble()); }

    // The plain implementation over java.util.Random.
    final class Simple implements RandomSource {
        private final Random random;

        private Simple(Random random) { this.random = random; }

        @Override
        public int nextInt(int bound) { return random.nextInt(bound); }

        @Override
        public boolean nextBoolean() { return random.nextBoolean(); }

        @Override
        public float nextFloat() { return random.nextFloat(); }

        @Override
        public double nextDouble() { return random.nextDouble(); }

        @Override
        public double nextGaussian() { return random.nextGaussian(); }
    }
}
