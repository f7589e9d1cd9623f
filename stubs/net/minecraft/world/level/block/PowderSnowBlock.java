// Stand-in for Minecraft's PowderSnowBlock: only the class, as the target of the mod's mixin (the mixin is not applied here).
package net.minecraft.world.level.block;

public class PowderSnowBlock {
}
