/*
 * Places fixed decorations on the suitcase island in a server level and maps their heads back to
 * bundled skins. apply places two east-facing player wall heads and an oak wall sign above each,
 * removes a barrel at one spot, and fills a barrel and a chest with one item per slot. setHead
 * installs the profile built by profileFor, whose UUID comes from skinId, so textureFor can later
 * recognise that head by UUID alone. The steps run in order, and an IllegalStateException from one
 * skips every step after it.
 */
package cn.lanvovik.reverse_mc.block;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.WallSkullBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.slf4j.LoggerFactory;

public final class SuitcaseIslandDecorations {
    public static final int VERSION = 6;
    /**
     * Name-based UUIDs depend only on their input string, so both ids are the same on every run
     * and in every world.
     */
    public static final UUID AUTHOR_ID = skinId("6158558921799921020");
    public static final UUID BUILDER_ID = skinId("reverse_mc_me");
    private static final ResourceLocation AUTHOR_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/entity/suitcase_head_author.png");
    private static final ResourceLocation BUILDER_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "textures/entity/suitcase_head_builder.png");

    private SuitcaseIslandDecorations() {}

    public static void apply(ServerLevel level) {
        // Each head sits one block below its sign, and both face east.
        setHead(level, new BlockPos(4, 62, 1), AUTHOR_ID);
        setHead(level, new BlockPos(4, 62, -1), BUILDER_ID);
        setSign(level, new BlockPos(4, 63, 1), "作者", "", "青禾", "sample_author");
        setSign(level, new BlockPos(4, 63, -1), "建筑师", "", "石桥", "sample_builder");
        removeBarrel(level, new BlockPos(16, 149, -68));
        fillContainer(level, new BlockPos(16, 148, -69), BarrelBlockEntity.class, Items.DIAMOND);
        fillContainer(level, new BlockPos(16, 85, 126), ChestBlockEntity.class, Items.EMERALD);
    }

    /**
     * Returns null for a null profile, a profile with no id, or any id other than the two bundled
     * ones; a null id simply fails both equals checks.
     */
    @Nullable
    public static ResourceLocation textureFor(@Nullable ResolvableProfile profile) {
        if (profile == null) {
            return null;
        }
        UUID id = profile.gameProfile().getId();
        if (AUTHOR_ID.equals(id)) {
            return AUTHOR_TEXTURE;
        } else if (BUILDER_ID.equals(id)) {
            return BUILDER_TEXTURE;
        } else {
            return null;
        }
    }

    /**
     * The profile carries a fixed name and a bundled-skin property whose value is the UUID as a
     * string, and it is what setHead stores as the skull owner.
     */
    public static ResolvableProfile profileFor(UUID id) {
        GameProfile profile = new GameProfile(id, "ReverseMC");
        profile.getProperties().put("reverse_mc:bundled_skin",
                new Property("reverse_mc:bundled_skin", id.toString()));
        return new ResolvableProfile(profile);
    }

    /**
     * nameUUIDFromBytes hashes the UTF-8 bytes of the prefixed string with MD5 into a version 3
     * UUID.
     */
    private static UUID skinId(String id) {
        return UUID.nameUUIDFromBytes(("reverse_mc:" + id).getBytes(StandardCharsets.UTF_8));
    }

    private static void removeBarrel(ServerLevel level, BlockPos pos) {
        // Any other block at this position is left untouched.
        if (level.getBlockState(pos).is(Blocks.BARREL)) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static void setHead(ServerLevel level, BlockPos pos, UUID id) {
        BlockState state = Blocks.PLAYER_WALL_HEAD.defaultBlockState().setValue(WallSkullBlock.FACING, Direction.EAST);
        level.setBlock(pos, state, Block.UPDATE_ALL);
        // The block entity must exist right after setBlock; setChanged marks it for saving and
        // sendBlockUpdated makes clients redraw the new owner.
        if (level.getBlockEntity(pos) instanceof SkullBlockEntity skull) {
            skull.setOwner(profileFor(id));
            skull.setChanged();
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
        } else {
            throw new IllegalStateException("无法创建箱中世界头颅: " + pos);
        }
    }

    /**
     * Expects at least four strings: the loop reads indexes 0 to 3, so fewer throws
     * ArrayIndexOutOfBoundsException and any extra strings are ignored.
     */
    private static void setSign(ServerLevel level, BlockPos pos, String... lines) {
        BlockState state = Blocks.OAK_WALL_SIGN.defaultBlockState().setValue(WallSignBlock.FACING, Direction.EAST);
        level.setBlock(pos, state, Block.UPDATE_ALL);
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
            SignText text = new SignText();
            for (int i = 0; i < 4; i++) {
                // SignText is immutable, and setMessage returns a new copy, so the result has to
                // be reassigned.
                text = text.setMessage(i, Component.literal(lines[i]));
            }
            // The same text is written to the front and the back, so the sign reads the same from
            // both sides.
            sign.setText(text, true);
            sign.setText(text, false);
            sign.setChanged();
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
        } else {
            throw new IllegalStateException("无法创建箱中世界告示牌: " + pos);
        }
    }

    /**
     * Replaces each slot's contents with a stack of one item. A single chest has 27 slots, so it
     * ends up holding 27 emeralds.
     */
    private static void fillContainer(ServerLevel level, BlockPos pos, Class<? extends Container> expectedType, Item item) {
        // A missing barrel is only logged, so no barrel is created. Any other mismatch, including
        // a missing chest, throws below.
        if (expectedType == BarrelBlockEntity.class && !level.getBlockState(pos).is(Blocks.BARREL)) {
            LoggerFactory.getLogger(SuitcaseIslandDecorations.class)
                    .warn("指定位置没有现存木桶，不创建新木桶: {}", pos);
            return;
        }
        // isInstance is false for a null block entity, so an empty position also throws.
        if (!expectedType.isInstance(level.getBlockEntity(pos))) {
            throw new IllegalStateException("箱中世界容器方块实体类型不符: " + pos
                    + ", expected=" + expectedType.getSimpleName()
                    + ", actual=" + level.getBlockEntity(pos));
        }
        Container container = expectedType.cast(level.getBlockEntity(pos));
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            container.setItem(slot, new ItemStack(item, 1));
        }
        if (container instanceof BarrelBlockEntity barrel) {
            barrel.setChanged();
        } else if (container instanceof ChestBlockEntity chest) {
            chest.setChanged();
        }
        level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), Block.UPDATE_ALL);
    }
}
