/*
 * Registers the mod's five status effects in one deferred register under the reverse_mc namespace.
 * Each static holder names one effect and builds it with that effect's no-argument constructor.
 * The holders resolve to their effects only after this register has been attached to the mod event
 * bus and registration has run.
 */
package cn.lanvovik.reverse_mc.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEffects {
    /**
     * Each entry's id is reverse_mc plus its name, so "paralysis" becomes reverse_mc:paralysis.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "reverse_mc");
    public static final DeferredHolder<MobEffect, StormSyndromeEffect> STORM_SYNDROME = EFFECTS.register("the_storm_syndrome", StormSyndromeEffect::new);
    public static final DeferredHolder<MobEffect, ShieldEffect> SHIELD = EFFECTS.register("shield", ShieldEffect::new);
    public static final DeferredHolder<MobEffect, ParalysisEffect> PARALYSIS = EFFECTS.register("paralysis", ParalysisEffect::new);
    public static final DeferredHolder<MobEffect, ChuEEffect> CHU_E = EFFECTS.register("chu_e", ChuEEffect::new);
    public static final DeferredHolder<MobEffect, QiliEffect> QILI = EFFECTS.register("qili", QiliEffect::new);

}
