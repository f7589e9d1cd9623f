/*
 * A suitcase item with two uses: right-clicking opens a suitcase menu, and sneak-using it on a
 * block face places it as a block, refused when PlacedSuitcaseBlock already reports a placed
 * suitcase. Using it on a non-player entity starts a capture, or a release when inside the
 * suitcase dimension. For that, the server records a pending request, freezes the tick rate and
 * tells the client to show a confirmation screen.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;
import cn.lanvovik.reverse_mc.network.ModNetworking;
import cn.lanvovik.reverse_mc.network.OpenConfirmScreenPayload;
import cn.lanvovik.reverse_mc.screen.SuitcaseMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public class MagicSuitcaseItem extends Item {

    private static final int CONTAINER_SIZE = 54;

    public MagicSuitcaseItem(Properties properties) {
        // Every stack starts with an empty container component, the same value placement resets it
        // to.
        super(properties
                .component(DataComponents.CONTAINER, ItemContainerContents.EMPTY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // The menu gets ContainerLevelAccess.NULL because it is tied to no block position, and
            // it takes the stack's name as its title.
            sp.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new SuitcaseMenu(id, inv, p, ContainerLevelAccess.NULL),
                    getName(stack)
            ));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) return InteractionResult.PASS;

        if (player.isShiftKeyDown()) {
            Level level = context.getLevel();
            // The target is the block beside the clicked face; the replaceable check runs on both
            // sides so client and server agree on FAIL.
            BlockPos pos = context.getClickedPos().relative(context.getClickedFace());

            BlockState existingState = level.getBlockState(pos);
            if (!existingState.canBeReplaced()) return InteractionResult.FAIL;

            if (!level.isClientSide) {
                BlockPos existingPos = PlacedSuitcaseBlock.getPlacedSuitcasePos(level);
                // A recorded position means a suitcase is already placed; its coordinates are sent
                // to the player and placement is refused.
                if (existingPos != null) {
                    if (player instanceof ServerPlayer sp) {
                        sp.sendSystemMessage(Component.translatable("message.reverse_mc.only_one",
                                existingPos.getX(), existingPos.getY(), existingPos.getZ()));
                    }
                    return InteractionResult.FAIL;
                }

                ItemStack stack = context.getItemInHand();
                // Facing is set opposite the player's direction so the front faces them; flag 3
                // updates neighbours and sends the change to clients.
                level.setBlock(pos, ModBlocks.PLACED_SUITCASE.get().defaultBlockState()
                                .setValue(PlacedSuitcaseBlock.FACING, player.getDirection().getOpposite()),
                        3);
                PlacedSuitcaseBlock.markSuitcasePlacedInDimension(level, pos);

                // Contents are cleared before the shrink, so any item left in the stack carries no
                // container data.
                stack.set(DataComponents.CONTAINER, ItemContainerContents.EMPTY);

                stack.shrink(1);

                level.playSound(null, pos, SoundEvents.WOOD_PLACE,
                        SoundSource.BLOCKS, 1.0f, 1.0f);
            }

            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // A plain, non-sneaking use on a block passes, which lets use() open the menu instead.
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag flag) {
        tooltipComponents.add(Component.literal("来自司辰的手提箱")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.literal("箱子的真正来源、作用原理等仍然未知")
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player,
            LivingEntity target, InteractionHand hand) {
        if (player.level().isClientSide) return InteractionResult.SUCCESS;

        if (player instanceof ServerPlayer sp) {
            if (target instanceof Player) {
                return InteractionResult.FAIL;
            }

            // Inside the suitcase dimension the interaction is a release, which needs a saved
            // return dimension; a null or empty one refuses.
            boolean isRelease = player.level().dimension() == PlacedSuitcaseBlock.SUITCASE_DIM;
            if (isRelease) {
                String returnDimStr = player.getData(ModAttachments.RETURN_DIM);
                if (returnDimStr == null || returnDimStr.isEmpty()) {
                    return InteractionResult.FAIL;
                }
            }

            ModNetworking.addPending(player, target, isRelease);

            if (player.getServer() != null) {
                // The tick rate is frozen before the confirmation payload is sent; the payload
                // carries the entity id, its display name and the release flag.
                player.getServer().tickRateManager().setFrozen(true);
            }

            PacketDistributor.sendToPlayer(sp,
                    new OpenConfirmScreenPayload(target.getId(), target.getName().getString(), isRelease));

            return InteractionResult.SUCCESS;
        }
        return InteractionResult.FAIL;
    }
}
