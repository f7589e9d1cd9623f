/*
 * Decouples the network handlers, which call effects and kill, from whatever client code later
 * installs the real receivers through bind.
 */
package cn.lanvovik.reverse_mc.network;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Holds the client-side receivers for Red38 packets; both are no-ops until bound.
 */
public final class Red38ClientBridge {
    /**
     * Volatile, so receivers installed by bind on one thread are seen by packet work running on
     * another.
     */
    private static volatile Consumer<Red38FxPayload> effects = packet -> {};
    private static volatile Consumer<Red38KillPayload> kills = packet -> {};

    private Red38ClientBridge() {}

    public static void bind(Consumer<Red38FxPayload> effectsReceiver, Consumer<Red38KillPayload> killsReceiver) {
        // Null receivers are rejected. The effects receiver is assigned before the kills one is
        // checked, so a null second argument still replaces the first.
        effects = Objects.requireNonNull(effectsReceiver);
        kills = Objects.requireNonNull(killsReceiver);
    }

    public static void effects(Red38FxPayload packet) {
        effects.accept(packet);
    }

    public static void kill(Red38KillPayload packet) {
        kills.accept(packet);
    }
}
