/*
 * Deploys a Red38Entity when the item is used on the top face of a block. It checks that the block
 * space above is free of collision, then, on the server only, creates the entity centred on that
 * space and facing the player's yaw. It then checks the entity's full bounding box, adds it to the
 * level, plays the deploy sound, and consumes one item unless the player is in creative. The
 * tooltip shows gold-coloured lore and, while shift is held, the controls. Rendering uses a
 * Red38ItemRenderer built once on demand, with one controller that never plays.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.client.renderer.Red38ItemRenderer;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.entity.red38.Red38Entity;
import cn.lanvovik.reverse_mc.sound.ModSounds;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;

// RED38 物品 — 右键地面放置直升机载具实体
public class Red38Item extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    private static final Style GILDED_GOLD = Style.EMPTY.withColor(TextColor.fromRgb(0xFFCC00));

    public Red38Item() {
        // Stacks to one, so each deploy uses up the whole stack.
        super(new Item.Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // Any side face or the underside returns PASS, leaving the click to other handlers.
        if (context.getClickedFace() != Direction.UP) {
            return InteractionResult.PASS;
        }
        // Moves one block along the clicked face, which here is always up. Clicking the top of the
        // block at (10, 64, -3) gives pos (10, 65, -3).
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        // This check runs on both client and server; a block with any collision shape in the
        // target space gives FAIL on both sides.
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
            return InteractionResult.FAIL;
        }
        // The entity is spawned only on the logical server; the client skips straight to the
        // sidedSuccess result.
        if (!level.isClientSide) {
            Red38Entity heli = ModEntities.RED38.get().create(level);
            // create can return null, in which case nothing is spawned or consumed.
            if (heli == null) return InteractionResult.FAIL;
            // Centres on the block in X and Z and lifts slightly off the floor. For pos (10, 65,
            // -3) the entity sits at (10.5, 65.1, -2.5).
            heli.setPos(pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5);
            // Uses the player's yaw so the entity faces the same way; without a player it faces
            // yaw 0.
            heli.setYRot(context.getPlayer() == null ? 0.0f : context.getPlayer().getYRot());
            // The earlier check covered only one block space; this one tests the entity's whole
            // bounding box at its new position, which can reach into neighbouring blocks.
            if (!level.noCollision(heli)) {
                return InteractionResult.FAIL;
            }
            // Returning before shrink means a failed spawn never consumes the item.
            if (!level.addFreshEntity(heli)) {
                return InteractionResult.FAIL;
            }
            // A null player argument sends the sound to every nearby player, including the one who
            // placed it.
            level.playSound(null, pos, ModSounds.RED38_DEPLOY.get(),
                    SoundSource.PLAYERS, 0.8f, 1.0f);

            // A missing player is treated like a survival player, so the item is still consumed.
            if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
        // The lore line is added on every tooltip, before the shift check.
        tooltipComponents.add(Component.literal("足以比拟闪电的速度，来自群星傍身的胜利女神，来自翱翔于天际的女巫一每一个瞧见红弩箭如何飞行的人都不应忘记她的名字。无论暴风、群鹰，还是自以为稳操胜券的对手，所有的一切都无法追上她，只能遥望那道红色的尾焰").withStyle(GILDED_GOLD));
        if (tooltipFlag.hasShiftDown()) {
            tooltipComponents.add(Component.literal("放置后右键乘坐，鼠标移动转动视角，W前进   S减速/后退   A/D左倾右倾，空格飞升/加速，潜行脱离乘坐，alt自由观察，滚轮或者数字1/2切换武器类型，默认G键发射，潜行加左键回收，潜行加右键修理耐久").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            tooltipComponents.add(Component.literal("按shift查看详细描述").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Built on the first item-render request and then reused for every Red38 stack.
                if (Red38Item.this.cachedRenderer == null) {
                    Red38Item.this.cachedRenderer = new Red38ItemRenderer(Red38Item.this);
                }
                return Red38Item.this.cachedRenderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No item-level animation needed for the helicopter
        controllers.add(new AnimationController<>(this, "red38", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Null until the render provider above first fills it in.
     */
    private transient Red38ItemRenderer cachedRenderer;
}
