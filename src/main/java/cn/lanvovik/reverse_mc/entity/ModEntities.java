/*
 * Declares the mod's entity types in a NeoForge DeferredRegister. Each type is built lazily by its
 * supplier when registration runs, so the holders can only be resolved after ENTITY_TYPES has been
 * attached to the mod event bus and registration has happened. Every type passes its own registry
 * path to build(), so the two strings match.
 */
package cn.lanvovik.reverse_mc.entity;

import cn.lanvovik.reverse_mc.entity.red38.Red38Entity;
import cn.lanvovik.reverse_mc.entity.red38.Red38Missile;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registry entries; no instance state.
 */
public class ModEntities {
    /**
     * Every name registered here gets the reverse_mc namespace, for example reverse_mc:red38.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "reverse_mc");

    /**
     * Uses a zombie-sized hitbox, 0.6 wide and 1.95 tall, with eyes at 1.74. clientTrackingRange
     * is measured in chunks, so clients track this entity within 8 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ManusVindictaeZombie>> MANUS_VINDICTAE_ZOMBIE =
            ENTITY_TYPES.register("manus_vindictae_zombie", () -> EntityType.Builder.of(
                            ManusVindictaeZombie::new,
                            MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.74F)
                    .clientTrackingRange(8)
                    .build("manus_vindictae_zombie"));

    /**
     * The CREATURE category groups this type with passive mobs for spawning caps. Its small
     * hitbox, 0.5 by 0.6, puts the eye height at half the height.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AppleEntity>> APPLE_ENTITY =
            ENTITY_TYPES.register("apple_familiar", () -> EntityType.Builder.of(
                            AppleEntity::new,
                            MobCategory.CREATURE)
                    .sized(0.5F, 0.6F)
                    .eyeHeight(0.3F)
                    .clientTrackingRange(10)
                    .build("apple_familiar"));

    // 镜魂 / Mirror Doppleganger
    public static final DeferredHolder<EntityType<?>, EntityType<MirrorDopplegangerEntity>> MIRROR_DOPPELGANGER =
            ENTITY_TYPES.register("mirror_doppleganger", () -> EntityType.Builder.of(
                            MirrorDopplegangerEntity::new,
                            MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.74F)
                    .clientTrackingRange(10)
                    .build("mirror_doppleganger"));

    // Kabankelu，体型 0.6x0.6
    public static final DeferredHolder<EntityType<?>, EntityType<KabankeluEntity>> KABANKELU =
            ENTITY_TYPES.register("kabankelu", () -> EntityType.Builder.of(
                            KabankeluEntity::new,
                            MobCategory.MONSTER)
                    .sized(0.6F, 0.6F)
                    .eyeHeight(0.4F)
                    .clientTrackingRange(8)
                    .build("kabankelu"));

    /**
     * Two blocks tall, with eyes at 1.62, the same eye height as a standing player.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BelieverEntity>> BELIEVER =
            ENTITY_TYPES.register("believer", () -> EntityType.Builder.of(
                            BelieverEntity::new,
                            MobCategory.MONSTER)
                    .sized(0.6F, 2.0F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(8)
                    .build("believer"));

    /**
     * The explicit <Red38Entity> type witness fixes the builder's generic type. No eyeHeight is
     * set, so the builder's default eye height applies. updateInterval(1) sends position updates
     * to clients every tick instead of at the type's default interval.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Red38Entity>> RED38 =
            ENTITY_TYPES.register("red38", () -> EntityType.Builder.<Red38Entity>of(
                            Red38Entity::new,
                            MobCategory.MISC)
                    .sized(0.532F, 0.95F)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build("red38"));

    // red38 发射的导弹
    public static final DeferredHolder<EntityType<?>, EntityType<Red38Missile>> RED38_MISSILE =
            ENTITY_TYPES.register("red38_missile", () -> EntityType.Builder.<Red38Missile>of(
                            Red38Missile::new,
                            MobCategory.MISC)
                    .sized(0.4F, 0.4F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("red38_missile"));

}
