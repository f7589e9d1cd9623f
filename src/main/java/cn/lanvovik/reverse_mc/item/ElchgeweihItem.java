/*
 * Defines an armour item, rendered through GeckoLib, with a custom tooltip. The tooltip forces the
 * name line to white, adds a gold lore line, then adds either a grey detail line or a hint to hold
 * Shift. Rendering goes through one provider that lazily builds and then reuses a single armour
 * renderer and a single item renderer for this item object. The one animation controller
 * registered never plays.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.client.renderer.ElchgeweihItemRenderer;
import cn.lanvovik.reverse_mc.client.renderer.ElchgeweihRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;

public class ElchgeweihItem extends ArmorItem implements GeoItem {

    /**
     * A singleton cache fits because one item object serves every stack of this armour.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    /**
     * This white overrides whatever colour rarity would give the name; the gold style is used only
     * for the lore line.
     */
    private static final Style WHITE_NAME = Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF));
    private static final Style GILDED_GOLD = Style.EMPTY.withColor(TextColor.fromRgb(0xFFCC00));

    public ElchgeweihItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);

        // After super, the first line holds the item name, and it is replaced with the translated
        // name in white. The check skips empty lists so that set(0) cannot throw.
        if (!tooltipComponents.isEmpty()) {
            tooltipComponents.set(0, Component.translatable(stack.getDescriptionId()).withStyle(WHITE_NAME));
        }

        // The lore line is added on every tooltip, after the name and any lines super added.
        tooltipComponents.add(Component.literal("原主人购于某家濒临倒闭的无名店铺。其具体价格已不可考，她只记得自己为此支付了整月的工资，其中包含难得能在东柏林听到的风趣笑话的价格").withStyle(GILDED_GOLD));

        // Holding Shift swaps the hint for the detail line. That line only describes the item;
        // this class implements no snow behaviour.
        if (tooltipFlag.hasShiftDown()) {
            tooltipComponents.add(Component.literal("穿上后不受细雪的冰冻影响，可以行走于细雪上").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            tooltipComponents.add(Component.literal("按shift查看详细描述").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    // =============== GeckoLib 4 渲染管线 ===============

    private transient ElchgeweihRenderer cachedArmorRenderer;
    /**
     * Both renderers are created on first request and then reused; transient keeps them out of
     * Java serialization.
     */
    private transient ElchgeweihItemRenderer cachedItemRenderer;

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        final var provider = new GeoRenderProvider() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(
                    T livingEntity, ItemStack itemStack,
                    EquipmentSlot equipmentSlot, HumanoidModel<T> original) {
                // The same renderer is returned whatever entity, stack or slot is passed, and the
                // original model is not used.
                if (cachedArmorRenderer == null) {
                    cachedArmorRenderer = new ElchgeweihRenderer(ElchgeweihItem.this);
                }
                return cachedArmorRenderer;
            }

            @Override
            @SuppressWarnings("deprecation")
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                if (cachedItemRenderer == null) {
                    cachedItemRenderer = new ElchgeweihItemRenderer(ElchgeweihItem.this);
                }
                return cachedItemRenderer;
            }
        };
        // Passing the provider to GeckoLib is what links both renderers to this item.
        consumer.accept(provider);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 控制器仅作占位，始终停止
        controllers.add(new AnimationController<>(this, "scarf", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the single cache created with the item, so animation state is shared by every
        // stack.
        return cache;
    }

}
