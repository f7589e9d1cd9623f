/*
 * A consumable that, during an active storm, gives a small random chance of a lasting shield
 * state. use() turns players away outside a storm, or when the shield attachment is already set,
 * without consuming the item. Past those checks every attempt uses up one item. A success restores
 * health and hunger, removes harmful effects, stores the shield flag and storm id in player
 * attachments, sends an animation packet to that player and adds a set of infinite effects.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.effect.ModEffects;
import cn.lanvovik.reverse_mc.event.ModEvents;
import cn.lanvovik.reverse_mc.network.HoffmannKnotAnimationPayload;
import cn.lanvovik.reverse_mc.storm.StormData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public class HoffmannKnotItem extends Item {

    private static final String NOT_STORM_MSG = "message.reverse_mc.hoffmann_knot.not_storm";
    private static final String ALREADY_SHIELD_MSG = "message.reverse_mc.hoffmann_knot.already_shield";
    private static final String COOLDOWN_MSG = "message.reverse_mc.hoffmann_knot.cooldown";
    private static final String FAIL_MSG = "message.reverse_mc.hoffmann_knot.fail";
    private static final String SUCCESS_MSG = "message.reverse_mc.hoffmann_knot.success";

    /**
     * Public and mutable, read on every use; 0.0049 means about 49 successes in 10,000 tries.
     */
    public static double globalSuccessRate = 0.0049;

    public HoffmannKnotItem() {
        super(new Properties().stacksTo(64).rarity(Rarity.EPIC));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        // The first two description lines are light sky blue; the last two keep the default
        // tooltip style.
        Style blue = Style.EMPTY.withColor(TextColor.fromRgb(0x87CEFA));
        tooltipComponents.add(Component.translatable("item.reverse_mc.hoffmann_knot.desc1").setStyle(blue));
        tooltipComponents.add(Component.translatable("item.reverse_mc.hoffmann_knot.desc2").setStyle(blue));
        tooltipComponents.add(Component.translatable("item.reverse_mc.hoffmann_knot.desc3"));
        tooltipComponents.add(Component.translatable("item.reverse_mc.hoffmann_knot.desc4"));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // The client reports success at once so the hand swings; the checks and the outcome are
        // all decided on the server.
        if (level.isClientSide()) return InteractionResultHolder.success(stack);

        ServerLevel serverLevel = (ServerLevel) level;
        StormData stormData = StormData.get(serverLevel);
        if (!stormData.isStormActive()) {
            player.displayClientMessage(
                    Component.translatable(NOT_STORM_MSG).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF0000))), true);
            return InteractionResultHolder.fail(stack);
        }

        boolean hasShield = player.getData(ModAttachments.HAS_SHIELD);
        if (hasShield) {
            player.displayClientMessage(Component.translatable(ALREADY_SHIELD_MSG), true);
            return InteractionResultHolder.fail(stack);
        }

        double rate = globalSuccessRate;
        double roll = level.random.nextDouble();
        // nextDouble is in [0, 1), so success needs a roll below the rate: with 0.0049, a roll of
        // 0.003 succeeds and 0.5 fails.
        if (roll >= rate) {
            player.displayClientMessage(Component.translatable(FAIL_MSG), true);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0f, 0.8f);
            // A failed attempt still uses up the knot and still returns success.
            stack.shrink(1);
            return InteractionResultHolder.success(stack);
        }

        player.displayClientMessage(
                Component.translatable(SUCCESS_MSG).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFF00))), true);

        if (player instanceof ServerPlayer sp) {
            PacketDistributor.sendToPlayer(sp,
                    new HoffmannKnotAnimationPayload());
        }

        ModEvents.clearStormSyndrome(player);

        player.setHealth(player.getMaxHealth());
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(20f);

        // Loops over a copy because removeEffect changes the very collection being iterated.
        for (MobEffectInstance instance : new ArrayList<>(player.getActiveEffects())) {
            if (!instance.getEffect().value().isBeneficial()) {
                player.removeEffect(instance.getEffect());
            }
        }

        // This flag is what blocks a second use above; the storm id saved with it records which
        // storm granted the shield.
        player.setData(ModAttachments.HAS_SHIELD, true);
        player.setData(ModAttachments.SHIELD_STORM_ID, stormData.getStormId());

        // A duration of -1 makes each effect infinite; the shield shows particles, while the
        // effects below hide them but keep their icons.
        player.addEffect(new MobEffectInstance(ModEffects.SHIELD, -1, 0, false, true, true));

        player.addEffect(new MobEffectInstance(MobEffects.GLOWING, -1, 0, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, -1, 0, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, -1, 0, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, -1, 0, false, false, true));
        // Amplifiers start at zero: Resistance 3 is level IV and Strength 1 is level II.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, 3, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.JUMP, -1, 0, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, -1, 1, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, 0, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, -1, 0, false, false, true));

        stack.shrink(1);
        return InteractionResultHolder.success(stack);
    }
}
