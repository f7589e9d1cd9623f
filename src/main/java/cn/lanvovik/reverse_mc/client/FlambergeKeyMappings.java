/*
 * Declares two client key bindings under the mod's own controls category: a wheel key defaulting
 * to C and a skill key defaulting to V. Each binding is built lazily. The registration handler
 * forces both, so the instances it registers are the same ones other code later reads through the
 * Lazy holders.
 */
package cn.lanvovik.reverse_mc.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.util.Lazy;

@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class FlambergeKeyMappings {

    /**
     * Translation key for the controls-menu category that groups both bindings.
     */
    public static final String KEY_CATEGORY = "key.categories.reverse_mc";

    private FlambergeKeyMappings() {
    }

    public static final Lazy<KeyMapping> WHEEL_KEY = Lazy.of(() ->
        new KeyMapping(
            "key.reverse_mc.wheel",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_C,
            KEY_CATEGORY
        )
    );

    // 技能快捷键
    public static final Lazy<KeyMapping> SKILL_KEY = Lazy.of(() ->
        new KeyMapping(
            "key.reverse_mc.skill",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_V,
            KEY_CATEGORY
        )
    );

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Calling get() here creates the mapping on first use, so later reads return this
        // registered instance.
        event.register(WHEEL_KEY.get());
        event.register(SKILL_KEY.get());
    }
}
