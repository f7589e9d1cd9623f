// Stand-in for Minecraft's ServerAdvancementManager: the loaded advancements by id (none are loaded, so lookups give null).
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    public AdvancementHolder get(ResourceLocation id) { return null; }
}
