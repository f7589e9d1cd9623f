// Stand-in for Minecraft's DamageType: a damage kind's message id and exhaustion, kept in the damage type registry.
package net.minecraft.world.damagesource;

/**
 * Lacks Minecraft's scaling, effects and death message type.
 */
public record DamageType(String msgId, float exhaustion) {
}
