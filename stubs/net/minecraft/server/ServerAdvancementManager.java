// Stand-in for Minecraft's ServerAdvancementManager: the loaded advancements by id (none ship with the mod, so lookups give null).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
}
