// Stand-in for Minecraft's DamageSources: makes damage sources from the damage type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
        // Adds any missing vanilla types to the registry itself; in Minecraft, damage types come
        // from data and this constructor only looks them up.
        DamageTypes.bootstrap(damageTypes);
    }

    private DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(damageTypes.getHolderOrThrow(key), direct, causing);
    }

    public DamageSource generic() { return source(DamageTypes.GENERIC, null, null); }

    public DamageSource magic() { return source(DamageTypes.MAGIC, null, null); }

    public DamageSource wither() { return source(DamageTypes.WITHER, null, null); }

    public DamageSource starve() { return source(DamageTypes.STARVE, null, null); }

    public DamageSource drown() { return source(DamageTypes.DROWN, null, null); }

    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT, null, null); }

    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL, null, null); }

    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD, null, null); }

    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }

    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }

    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
}
