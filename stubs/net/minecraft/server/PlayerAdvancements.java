// Stand-in for Minecraft's PlayerAdvancements: the advancement criteria a player has been awarded.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, Set<String>> awarded = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {}

    /** Grants one criterion; true when it was not granted before. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        // Any criterion name is granted here; Minecraft ignores unknown ones.
        return awarded.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }
}
