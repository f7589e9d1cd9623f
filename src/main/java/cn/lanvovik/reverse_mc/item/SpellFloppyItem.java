/*
 * A consumable floppy whose right-click effect depends on its FloppyKind. SYNC grants QILI,
 * ELECTRIC fires through FloppyComboHandler, SUPPORT heals through it, and ABUNDANT or any other
 * kind fails. The client only checks the cooldown and reports success. The server rechecks the
 * cooldown and applies the effect, then removes one item outside creative mode and starts a
 * cooldown on the item. The tooltip gives fixed Chinese text for each kind.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.effect.ModEffects;
import cn.lanvovik.reverse_mc.event.FloppyComboHandler;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class SpellFloppyItem extends Item {
    /**
     * 90 seconds at 20 ticks per second, which is 1800 ticks. This matches the 1分30秒 shown in the
     * SYNC tooltip.
     */
    public static final int QILI_DIRECT_TICKS = 20 * 90;
    /**
     * 10 seconds, which is 200 ticks. The cooldown is keyed on this Item instance, so every stack
     * of the same floppy item shares it.
     */
    public static final int USE_COOLDOWN_TICKS = 20 * 10;
    /**
     * Twenty horizontal box-drawing characters, drawn as a divider between the usage text and the
     * effect explanation.
     */
    private static final String DIVIDER_CHARS = "\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500";

    /**
     * Chooses both the use behaviour and the tooltip. When it is null, use fails and the tooltip
     * keeps only the superclass lines.
     */
    private final FloppyKind kind;

    public SpellFloppyItem(FloppyKind kind) {
        super(new Properties().stacksTo(64));
        this.kind = kind;
    }

    public FloppyKind getKind() {
        return kind;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (kind == null) {
            return InteractionResultHolder.fail(stack);
        }
        // The client only predicts the outcome. It fails on cooldown and otherwise returns success
        // without applying anything, leaving the effect and the stack change to the server.
        if (level.isClientSide) {
            if (player.getCooldowns().isOnCooldown(stack.getItem())) {
                return InteractionResultHolder.fail(stack);
            }
            return InteractionResultHolder.success(stack);
        }

        // The pattern also binds sp, which the effect and heal calls below need.
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.fail(stack);
        }
        // The cooldown is checked again here, because the client-side result above is not
        // authoritative.
        if (player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResultHolder.fail(stack);
        }

        switch (kind) {
            // ABUNDANT has no right-click effect, as its tooltip says, so no item is consumed and
            // no cooldown starts.
            case ABUNDANT -> {
                return InteractionResultHolder.fail(stack);
            }
            // The flags mean not ambient, no particles and icon shown. Amplifier 0 is the first
            // level.
            case SYNC -> sp.addEffect(new MobEffectInstance(ModEffects.QILI, QILI_DIRECT_TICKS, 0, false, false, true));
            case ELECTRIC -> {
                // Only a true result from the handler lets the item be consumed; false fails at no
                // cost.
                if (!FloppyComboHandler.fireDirectElectric(sp)) {
                    return InteractionResultHolder.fail(stack);
                }
            }
            case SUPPORT -> {
                // At full health SUPPORT fails so the item is not wasted. For example, 20 of 20
                // health returns fail with the stack untouched.
                if (sp.getHealth() >= sp.getMaxHealth()) {
                    return InteractionResultHolder.fail(stack);
                }
                FloppyComboHandler.healBySupport(sp);
            }
            // Kinds not listed above fail the same way as ABUNDANT.
            default -> {
                return InteractionResultHolder.fail(stack);
            }
        }

        // Creative players keep the item but still get the cooldown below.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        // This is reached only after a successful effect, because every failing branch returns
        // earlier.
        player.getCooldowns().addCooldown(this, USE_COOLDOWN_TICKS);
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        if (kind == null) {
            return;
        }
        // Only ABUNDANT, ELECTRIC, SYNC and SUPPORT add lines; any other kind shows just the
        // superclass lines.
        if (kind == FloppyKind.ABUNDANT) {
            tooltipComponents.add(Component.literal("右键无功能，合成后的物品击杀或者挖矿可提升掉落概率").withStyle(net.minecraft.ChatFormatting.WHITE));
            tooltipComponents.add(Component.literal("可在软盘刻印台上进行合成").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        } else if (kind == FloppyKind.ELECTRIC) {
            MutableComponent main = Component.literal("右键使用可释放出三道电流，电流最多可以连锁5个目标，被电流击中的目标会有").withStyle(net.minecraft.ChatFormatting.WHITE)
                    .append(Component.literal("麻痹").withStyle(net.minecraft.ChatFormatting.BLUE))
                    .append(Component.literal("效果；合成后的物品每次攻击命中会释放一道电流，电流最多可以连锁3个目标").withStyle(net.minecraft.ChatFormatting.WHITE));
            tooltipComponents.add(main);
            tooltipComponents.add(Component.literal("可在软盘刻印台上进行合成").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            tooltipComponents.add(Component.literal(DIVIDER_CHARS).withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            MutableComponent paralysis = Component.literal("麻痹").withStyle(net.minecraft.ChatFormatting.BLUE)
                    .append(Component.literal("：期间敌人会间歇性承受雷电伤害，发作期间无法移动、无法攻击，强力限制敌方行动").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            tooltipComponents.add(paralysis);
        } else if (kind == FloppyKind.SYNC) {
            MutableComponent line1 = Component.literal("右键使用可获得").withStyle(net.minecraft.ChatFormatting.WHITE)
                    .append(Component.literal("倾力").withStyle(net.minecraft.ChatFormatting.BLUE))
                    .append(Component.literal("1分30秒").withStyle(net.minecraft.ChatFormatting.WHITE));
            tooltipComponents.add(line1);
            tooltipComponents.add(Component.literal("可在软盘刻印台上进行合成").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            tooltipComponents.add(Component.literal(DIVIDER_CHARS).withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            MutableComponent qili = Component.literal("倾力").withStyle(net.minecraft.ChatFormatting.BLUE)
                    .append(Component.literal("：提升10%的攻击伤害，连续攻击同一个目标会叠加伤害加成").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            tooltipComponents.add(qili);
        } else if (kind == FloppyKind.SUPPORT) {
            tooltipComponents.add(Component.literal("右键使用可回复自身最大生命值的20%，合成后的物品每次攻击命中目标会有25%的概率能回复使用者最大生命值的25%").withStyle(net.minecraft.ChatFormatting.WHITE));
            tooltipComponents.add(Component.literal("可在软盘刻印台上进行合成").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        }
    }
}
