/*
 * Builds a GeckoLib-animated helmet that puts the binding curse on itself. On every inventory
 * tick, applyBindingCurse gets the curse holder through resolveBindingCurse. That method caches
 * the holder in two static fields keyed to the running server instance, and the curse is added at
 * level 1 when the stack lacks it. The tooltip replaces the first line with a recoloured name,
 * then adds a short description, or a detailed list while shift is held. Rendering goes through a
 * ManusVindictaeMaskRenderer that is built on first request and then reused, with one animation
 * controller that never plays.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.client.renderer.ManusVindictaeMaskRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;

//曼斯面具
public class ManusVindictaeMaskItem extends ArmorItem implements GeoItem {
    /**
     * One cache tied to this item object and shared by every stack of it, returned unchanged by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /** The binding curse, looked up once per server from the enchantment registry. */
    private static Holder<Enchantment> bindingCurse;
    /**
     * The server whose registries supplied bindingCurse; it is compared by identity, so a
     * different MinecraftServer instance forces a fresh lookup instead of reusing the cached
     * holder.
     */
    private static MinecraftServer bindingCurseServer;

    /**
     * Passes everything straight to ArmorItem; defense, toughness and the equip sound come from
     * the material holder.
     */
    public ManusVindictaeMaskItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
    }

    /** Looks up the binding curse from the current server's registries (re-resolves when the server changes). */
    private static Holder<Enchantment> resolveBindingCurse() {
        // Returns null when no server is running, for example on a client connected to a remote
        // server, so no curse is applied there.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        // Cache hit only when a holder exists and it came from this exact server object.
        if (bindingCurse != null && bindingCurseServer == server) return bindingCurse;
        // lookupOrThrow throws if the enchantment registry is absent; a missing binding key gives
        // an empty Optional, which leaves both static fields untouched.
        server.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(Enchantments.BINDING_CURSE)
                .ifPresent(h -> {
                    bindingCurse = h;
                    bindingCurseServer = server;
                });
        // Returns whatever bindingCurse holds after the lookup attempt.
        return bindingCurse;
    }

    /** Adds the binding curse to the mask if it does not have it yet. */
    private static void applyBindingCurse(ItemStack stack) {
        Holder<Enchantment> binding = resolveBindingCurse();
        if (binding == null) return;
        // Skipping stacks that already carry the curse avoids building and setting a new
        // enchantment component on every tick.
        if (stack.getEnchantments().getLevel(binding) > 0) return; // already bound
        // ItemEnchantments is immutable, so the current enchantments are copied into a Mutable,
        // raised, and written back as a new component; other enchantments on the stack are kept.
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getEnchantments());
        // upgrade keeps the higher of the existing level and 1, so a stack with no curse ends at
        // level 1.
        mutable.upgrade(binding, 1);
        stack.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Runs for the stack in any inventory slot of the holding entity, not only when worn, so
        // picking the mask up is enough to curse it.
        applyBindingCurse(stack);
        super.inventoryTick(stack, level, entity, slotId, isSelected);
    }

    /**
     * Colour built from a raw RGB value with TextColor.fromRgb.
     */
    private static final Style PURPLE_NAME = Style.EMPTY.withColor(TextColor.fromRgb(0xAA00AA));

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        // The first entry is overwritten with the translated name in PURPLE_NAME style; the
        // isEmpty guard keeps set(0) from throwing IndexOutOfBoundsException on an empty list.
        if (!tooltipComponents.isEmpty()) {
            tooltipComponents.set(0, Component.translatable(stack.getDescriptionId()).withStyle(PURPLE_NAME));
        }
        tooltipComponents.add(Component.literal("源自重塑之手的诡异面具").withStyle(ChatFormatting.GRAY));
        // With shift held, a green-headed benefits section and a red-headed costs section are
        // added; otherwise a single hint line asks the player to press shift.
        if (tooltipFlag.hasShiftDown()) {
            tooltipComponents.add(Component.literal("【增益】").withStyle(ChatFormatting.GREEN));
            tooltipComponents.add(Component.literal("- 免疫暴雨环境伤害").withStyle(ChatFormatting.DARK_GRAY));
            tooltipComponents.add(Component.literal("- 获得 力量II、夜视、抗性提升I").withStyle(ChatFormatting.DARK_GRAY));
            tooltipComponents.add(Component.literal("- 消除所有生物主动仇恨").withStyle(ChatFormatting.DARK_GRAY));
            tooltipComponents.add(Component.literal("【代价】").withStyle(ChatFormatting.RED));
            tooltipComponents.add(Component.literal("- 绑定诅咒：穿戴后无法取下、不可修复").withStyle(ChatFormatting.DARK_GRAY));
            tooltipComponents.add(Component.literal("- 每4秒持续消耗2点饥饿值（饥饿耗尽直接扣血）").withStyle(ChatFormatting.DARK_GRAY));
            tooltipComponents.add(Component.literal("- 暴雨天气下持续消耗耐久").withStyle(ChatFormatting.DARK_GRAY));
            tooltipComponents.add(Component.literal("- 随机触发视觉效果，触发同时损失3点生命值").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            tooltipComponents.add(Component.literal("按shift查看详细描述").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            @Override
            public <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(
                    T livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<T> original) {
                // The renderer is built on the first armor-render request and stored on the item,
                // so every later call for any wearer returns the same instance.
                if (ManusVindictaeMaskItem.this.cachedRenderer == null) ManusVindictaeMaskItem.this.cachedRenderer = new ManusVindictaeMaskRenderer(ManusVindictaeMaskItem.this);
                return ManusVindictaeMaskItem.this.cachedRenderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Controller named "mask" with a transition length of 0 ticks; its handler always returns
        // STOP, so no animation ever plays.
        controllers.add(new AnimationController<>(this, "mask", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Null until the render provider above first fills it in; nothing else reads or writes it.
     */
    private transient ManusVindictaeMaskRenderer cachedRenderer;
}
