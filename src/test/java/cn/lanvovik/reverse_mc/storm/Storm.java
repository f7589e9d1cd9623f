package cn.lanvovik.reverse_mc.storm;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** What the storm tests share. */
final class Storm {
    private Storm() {}

    /** A stone floor at y 63 under the spawn (the stand-in generates no world), 25 by 25. */
    static void floor(Level level) {
        // x and z run from -12 to 12 inclusive; flag 3 updates neighbours and sends the change to
        // clients.
        for (int x = -12; x <= 12; x++)
            for (int z = -12; z <= 12; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
    }

    /** Right-clicking with the hand's item, as the game posts it; true when the use was cancelled. */
    static boolean use(ServerPlayer p, InteractionHand hand) {
        // Only cancellation is reported; any other result a handler sets is ignored.
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, hand)).isCanceled();
    }
}
