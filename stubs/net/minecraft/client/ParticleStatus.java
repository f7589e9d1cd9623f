// Stand-in for Minecraft's ParticleStatus: the particles option.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
