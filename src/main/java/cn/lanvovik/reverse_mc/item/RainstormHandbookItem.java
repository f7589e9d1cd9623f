package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// 雨师召唤手册（暴雨手册）：右键打开手册界面
public class RainstormHandbookItem extends Item {

    public RainstormHandbookItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Both sides report success, so the hand swings and the click is not passed on.
        ItemStack stack = player.getItemInHand(hand);
        // The screen is client-only; the call sits behind the client-side check so the server
        // never loads the screen class.
        if (level.isClientSide()) {
            RainstormHandbookScreen.open();
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
