// Stand-in for NeoForge's RegisterSpawnPlacementsEvent: collects each entity type's natural spawn rule.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    public enum Operation {
        OR,
        AND,
        REPLACE
    }

    public record Placement<T extends Entity>(SpawnPlacements.SpawnPredicate<T> predicate) {}

    private final Map<EntityType<?>, Placement<?>> placements = new LinkedHashMap<>();

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        // Keeps only the predicate and overwrites any earlier entry, ignoring placement type,
        // heightmap and operation; NeoForge combines predicates by OR, AND or REPLACE.
        placements.put(entityType, new Placement<>(predicate));
    }

    /** The placements registered so far, by entity type. */
    public Map<EntityType<?>, Placement<?>> getPlacements() { return placements; }
}
