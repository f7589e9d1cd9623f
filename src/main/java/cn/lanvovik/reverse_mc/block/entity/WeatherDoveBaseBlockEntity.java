/*
 * Block entity that only supplies GeckoLib with an animatable and its instance cache. It registers
 * no animation controllers, so this code plays no animation.
 */
package cn.lanvovik.reverse_mc.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class WeatherDoveBaseBlockEntity extends BlockEntity implements GeoBlockEntity {

/**
 * Built once per block entity from this instance, it holds GeckoLib's per-instance animation state
 * and is returned as-is by getAnimatableInstanceCache.
 */
private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

public WeatherDoveBaseBlockEntity(BlockPos pos, BlockState state) {
super(ModBlockEntities.WEATHER_DOVE_BASE.get(), pos, state);
}

@Override
public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
}

@Override
public AnimatableInstanceCache getAnimatableInstanceCache() {
return cache;
}
}
