/*
 * Keeps a single static callback; setLowPass forwards the gain to it and does nothing until
 * setApplier has installed one.
 */
package cn.lanvovik.reverse_mc.client;

import java.util.function.Consumer;

public final class SoundEngineLowPass {

    private static Consumer<Float> applier;

    private SoundEngineLowPass() {
    }

    public static void setApplier(Consumer<Float> applier) {
        SoundEngineLowPass.applier = applier;
    }

    public static void setLowPass(float gainHf) {
        if (applier != null) applier.accept(gainHf);
    }
}
