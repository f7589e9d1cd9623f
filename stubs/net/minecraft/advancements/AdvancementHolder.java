// Stand-in for Minecraft's AdvancementHolder: a loaded advancement with its id (its criteria are not rebuilt).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {
}
