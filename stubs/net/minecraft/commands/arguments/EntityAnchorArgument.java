// Stand-in for Minecraft's EntityAnchorArgument: only its Anchor (the eyes of an entity).
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor {
        EYES
    }
}
