// Stand-in for Minecraft's HumanoidArm: the arm an entity holds its main hand in (always the right here).
package net.minecraft.world.entity;

/**
 * Only RIGHT exists here; Minecraft's enum also has LEFT.
 */
public enum HumanoidArm {
    RIGHT
}
