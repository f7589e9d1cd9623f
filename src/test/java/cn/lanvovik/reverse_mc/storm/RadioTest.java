/*
 * Exercises the radio block with a disc made on the spot: a song registered in the level's jukebox
 * song registry and a stick given JUKEBOX_PLAYABLE pointing at it. Inserting it consumes the stack
 * and sets HAS_RECORD. Playback is checked through the level event packets sent to the player:
 * type 1010 at the block on insert, sent again when the player returns from the Nether, then a
 * different type when an empty-hand use pops the disc. The disc is then reinserted and the radio
 * broken to see it drop once.
 */
package cn.lanvovik.reverse_mc.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.block.RadioBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A disc put in the radio plays, an empty hand pops it out, breaking the radio drops it, a returning player hears it again. */
class RadioTest {
    @Test
    void radioPlaysDiscs() {
        ServerPlayer dev = TestServer.player();
        ServerLevel level = dev.serverLevel();
        // A music disc as the game's data gives it: a song in the jukebox song registry, a stack naming it.
        ResourceLocation song = ResourceLocation.fromNamespaceAndPath("test", "song");
        // The song has no sound event, a 60-second length and comparator output 1; only its
        // registry key matters for the stack to act as a disc.
        level.registryAccess().registryOrThrow(Registries.JUKEBOX_SONG).register(song, new JukeboxSong(null, Component.literal("Song"), 60.0F, 1));
        ItemStack disc = new ItemStack(Items.STICK);
        disc.set(DataComponents.JUKEBOX_PLAYABLE, new JukeboxPlayable(ResourceKey.create(Registries.JUKEBOX_SONG, song)));
        BlockPos pos = new BlockPos(2, 64, 0);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        level.setBlock(pos, ModBlocks.RADIO.get().defaultBlockState(), 3);

        level.getBlockState(pos).useItemOn(disc, level, dev, InteractionHand.MAIN_HAND, hit);
        assertTrue(disc.isEmpty() && level.getBlockState(pos).getValue(RadioBlock.HAS_RECORD));
        ClientboundLevelEventPacket play = new ClientboundLevelEventPacket(1010, pos, 0, false);
        assertEquals(play, lastPacket(dev));
        TestServer.tick(1);
        dev.teleportTo(level.getServer().getLevel(Level.NETHER), 0.5, 64, 0.5, 0, 0);
        dev.teleportTo(level, 0.5, 64, 0.5, 0, 0);
        // Across the whole sent history exactly two play packets must exist: the one from
        // inserting and the one resent on the return.
        assertEquals(2, dev.connection.getSentPackets().stream().filter(play::equals).count());

        level.getBlockState(pos).useWithoutItem(level, dev, hit);
        assertEquals(1011, ((ClientboundLevelEventPacket) lastPacket(dev)).type());
        List<ItemEntity> dropped = discsNear(level, pos);
        assertEquals(1, dropped.size());

        ItemStack again = dropped.get(0).getItem();
        // The popped disc's entity is discarded so the later count near the radio sees only what
        // breaking it drops.
        dropped.get(0).discard();
        level.getBlockState(pos).useItemOn(again, level, dev, InteractionHand.MAIN_HAND, hit);
        level.destroyBlock(pos, true);
        // After reinserting and breaking with drops on, the disc must appear exactly once.
        assertEquals(1, discsNear(level, pos).size());
    }

    /**
     * get throws on an empty list; this is only called after an action that sends a packet.
     */
    private static Packet<?> lastPacket(ServerPlayer p) {
        List<Packet<?>> sent = p.connection.getSentPackets();
        return sent.get(sent.size() - 1);
    }

    /**
     * Item entities within two blocks of the radio are kept only if they carry the jukebox
     * component, so the radio's own block drop is not counted.
     */
    private static List<ItemEntity> discsNear(ServerLevel level, BlockPos pos) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> e.getItem().has(DataComponents.JUKEBOX_PLAYABLE));
    }
}
