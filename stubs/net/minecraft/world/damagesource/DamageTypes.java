// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types the mod uses, and their values.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt");
    public static final ResourceKey<DamageType> DROWN = key("drown");
    public static final ResourceKey<DamageType> STARVE = key("starve");
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> WITHER = key("wither");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Puts the vanilla damage types above into a damage type registry that lacks them. */
    static void bootstrap(Registry<DamageType> registry) {
        // Only these eleven types are registered, and each carries just a message id and
        // exhaustion; Minecraft's damage types also hold scaling, effects and a death message
        // type.
        add(registry, LIGHTNING_BOLT, "lightningBolt", 0.1F);
        add(registry, DROWN, "drown", 0.0F);
        add(registry, STARVE, "starve", 0.0F);
        add(registry, GENERIC, "generic", 0.0F);
        add(registry, MAGIC, "magic", 0.0F);
        add(registry, INDIRECT_MAGIC, "indirectMagic", 0.0F);
        add(registry, WITHER, "wither", 0.0F);
        add(registry, MOB_ATTACK, "mob", 0.1F);
        add(registry, PLAYER_ATTACK, "player", 0.1F);
        add(registry, GENERIC_KILL, "genericKill", 0.0F);
        add(registry, FELL_OUT_OF_WORLD, "outOfWorld", 0.0F);
    }

    private static void add(Registry<DamageType> registry, ResourceKey<DamageType> key, String msgId, float exhaustion) {
        if (!registry.containsKey(key.location())) {
            registry.register(key.location(), new DamageType(msgId, exhaustion));
        }
    }
}
