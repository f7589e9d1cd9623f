/*
 * A single-stack item drawn by GeckoLib instead of the standard item model. The render provider
 * builds a HammerItemRenderer on first request and returns the same one afterwards. The one
 * animation controller always returns STOP, so the model never animates. Because the cache and the
 * renderer belong to the item instance, every stack of this item shares them.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.client.renderer.HammerItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;

// 持明的槌矛 — 由 GeckoLib 渲染的物品
public class HammerItem extends Item implements GeoItem {
    /**
     * One cache shared by every stack of this item.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public HammerItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // GeckoLib keeps this provider and calls getGeoItemRenderer whenever it needs to draw the
        // item.
        consumer.accept(new GeoRenderProvider() {
            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Created lazily on first render so the client-only renderer is never built on
                // the server, then reused.
                if (HammerItem.this.cachedRenderer == null) {
                    HammerItem.this.cachedRenderer = new HammerItemRenderer(HammerItem.this);
                }
                return HammerItem.this.cachedRenderer;
            }
        });
    }

    /**
     * A controller is registered so GeckoLib has one to run; returning STOP means no animation
     * ever plays.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 控制器仅作占位，始终停止
        controllers.add(new AnimationController<>(this, "hammer", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Null until the first render request; filled by getGeoItemRenderer and reused from then on.
     */
    private transient HammerItemRenderer cachedRenderer;
}
