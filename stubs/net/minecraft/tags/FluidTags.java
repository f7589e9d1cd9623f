// Stand-in for Minecraft's FluidTags: the vanilla fluid tags the mod names, their members matched by fluid id.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("fluid")),
            ResourceLocation.withDefaultNamespace("water"),
            id -> id.getNamespace().equals("minecraft") && Set.of("water", "flowing_water").contains(id.getPath()));
}
