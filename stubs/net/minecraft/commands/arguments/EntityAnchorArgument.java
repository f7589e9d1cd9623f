// Stand-in for Minecraft's EntityAnchorArgument: only its Anchor (the feet or the eyes of an entity).
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET,
        EYES
    }
}
