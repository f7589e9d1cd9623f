/*
 * Reads a bundled Litematica schematic and returns its entity tags, moved so that the schematic's
 * single diamond block anchor lands on a given world position. read decodes every region with the
 * current bit layout through findDiamond, requires exactly one anchor across all regions, and then
 * shifts each entity with translate, which also moves Tile coordinates and passengers. Alongside
 * each moved tag it also returns a second position, built from the untouched source Pos and an
 * offset from the legacy bit layout. Any malformed or missing data ends in an IOException.
 */
package cn.lanvovik.reverse_mc.block;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

final class SuitcaseEntityBlueprint {
    /**
     * Classpath resource inside the mod jar, loaded via the class's getResourceAsStream.
     */
    private static final String RESOURCE = "/data/reverse_mc/suitcase_world.litematic";

    /**
     * tag is the translated copy; legacyPosition is the source Pos plus the legacy-layout offset
     * of its region.
     */
    record Entry(CompoundTag tag, Vec3 legacyPosition) {}

    private SuitcaseEntityBlueprint() {}

    static List<Entry> read(BlockPos targetDiamond) throws IOException {
        try (InputStream input = SuitcaseEntityBlueprint.class.getResourceAsStream(RESOURCE)) {
            if (input == null) throw new IOException("Missing " + RESOURCE);
            // Decoding is capped at 64 MiB (64 × 1024 × 1024 bytes) of NBT.
            CompoundTag root = NbtIo.readCompressed(input, NbtAccounter.create(64L * 1024L * 1024L));
            CompoundTag regions = root.getCompound("Regions");
            BlockPos diamond = null;
            for (String name : regions.getAllKeys()) {
                CompoundTag region = regions.getCompound(name);
                BlockPos local = findDiamond(region, false);
                if (local == null) continue;
                if (diamond != null) throw new IOException("Multiple diamond anchors");
                CompoundTag size = region.getCompound("Size");
                // Moves the region origin to its minimum corner when a size is negative: size x =
                // −5 gives min(0, −4) = −4, so a region at x 10 starts at 6, while size x = 5
                // gives 0.
                diamond = position(region).offset(
                        Math.min(0, size.getInt("x") + 1),
                        Math.min(0, size.getInt("y") + 1),
                        Math.min(0, size.getInt("z") + 1)).offset(local);
            }
            if (diamond == null) throw new IOException("Missing diamond anchor");
            List<Entry> result = new ArrayList<>();
            for (String name : regions.getAllKeys()) {
                CompoundTag region = regions.getCompound(name);
                // Maps schematic coordinates to world ones: with the anchor at (3,1,2), target
                // (100,64,100) and region position (0,0,0), the offset is (97,63,98).
                BlockPos offset = targetDiamond.subtract(diamond).offset(position(region));
                BlockPos legacyOffset = legacyOffset(region, targetDiamond);
                // 10 is the compound tag type, so entries of any other type are not returned.
                ListTag entities = region.getList("Entities", 10);
                for (int i = 0; i < entities.size(); i++) {
                    // The copy is translated so the source keeps its original Pos for the legacy
                    // position.
                    CompoundTag source = entities.getCompound(i), translated = source.copy();
                    translate(translated, offset);
                    result.add(new Entry(translated, positionOf(source).add(
                            legacyOffset.getX(), legacyOffset.getY(), legacyOffset.getZ())));
                }
            }
            if (result.isEmpty()) throw new IOException("Missing blueprint entities");
            // Returns an unmodifiable list.
            return List.copyOf(result);
        }
    }

    static Vec3 positionOf(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        // getList returns an empty list when Pos is missing or not a list of doubles (type 6), so
        // such tags also fail this check.
        if (pos.size() != 3) throw new IllegalArgumentException("Invalid entity Pos");
        return new Vec3(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
    }

    private static BlockPos position(CompoundTag region) {
        CompoundTag pos = region.getCompound("Position");
        return new BlockPos(pos.getInt("x"), pos.getInt("y"), pos.getInt("z"));
    }

    /**
     * Without a legacy-layout anchor in the region, the target itself is returned as the offset.
     * Otherwise the local coordinates are mirrored along negative size axes: size x −5 with local
     * x 2 gives region x − 2.
     */
    private static BlockPos legacyOffset(CompoundTag region, BlockPos target) throws IOException {
        BlockPos local = findDiamond(region, true);
        if (local == null) return target;
        CompoundTag size = region.getCompound("Size");
        return target.subtract(position(region).offset(
                local.getX() * Integer.signum(size.getInt("x")),
                local.getY() * Integer.signum(size.getInt("y")),
                local.getZ() * Integer.signum(size.getInt("z"))));
    }

    private static BlockPos findDiamond(CompoundTag region, boolean legacy) throws IOException {
        ListTag palette = region.getList("BlockStatePalette", 10);
        int diamondIndex = -1;
        for (int i = 0; i < palette.size(); i++) {
            // If several palette entries are named diamond_block, the last one's index is used.
            if ("minecraft:diamond_block".equals(palette.getCompound(i).getString("Name"))) diamondIndex = i;
        }
        if (diamondIndex < 0) return null;
        CompoundTag size = region.getCompound("Size");
        int sx = Math.abs(size.getInt("x")), sy = Math.abs(size.getInt("y")), sz = Math.abs(size.getInt("z"));
        long total = (long) sx * sy * sz;
        // Bits per entry = max(2, bit length of palette size − 1): a palette of 5 gives 3 bits,
        // and a palette of 1 gives 0, raised to 2.
        int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
        long[] packed = region.getLongArray("BlockStates");
        // The array must hold exactly ceil(total × bits / 64) longs: 4×4×4 = 64 entries at 3 bits
        // need 192 bits, which is 3 longs.
        if (total <= 0 || total > Integer.MAX_VALUE || ((total * bits + 63) / 64) != packed.length) {
            throw new IOException("Invalid Litematic block storage");
        }
        long mask = (1L << bits) - 1L;
        BlockPos found = null;
        for (int index = 0; index < total; index++) {
            long bit = (long) index * bits;
            // Legacy layout keeps whole entries inside one long; the current one lets entries span two longs.
            int word = legacy ? index / (64 / bits) : (int) (bit >>> 6);
            int shift = legacy ? (index % (64 / bits)) * bits : (int) (bit & 63L);
            // The legacy layout fits only 64 / bits entries per long (21 at 3 bits), so 64 entries
            // would need 4 longs where the array has 3, and the scan stops early.
            if (word >= packed.length) break;
            long value = packed[word] >>> shift;
            // An entry that spans two longs takes its top bits from the next one: at 3 bits, index
            // 21 starts at bit 63, so it takes 1 bit from word 0 and 2 bits from word 1.
            if (!legacy && shift + bits > 64) value |= packed[word + 1] << 64 - shift;
            if ((value & mask) == diamondIndex) {
                if (found != null && !legacy) throw new IOException("Multiple diamond anchors in region");
                // Entries run x fastest, then z, then y: index = y·sx·sz + z·sx + x.
                found = new BlockPos(index % sx, index / (sx * sz), (index / sx) % sz);
                // The legacy scan returns the first match, while the current scan runs to the end
                // to reject a second anchor.
                if (legacy) return found;
            }
        }
        return found;
    }

    private static void translate(CompoundTag tag, BlockPos offset) {
        Vec3 pos = positionOf(tag);
        ListTag translated = new ListTag();
        translated.add(DoubleTag.valueOf(pos.x + offset.getX()));
        translated.add(DoubleTag.valueOf(pos.y + offset.getY()));
        translated.add(DoubleTag.valueOf(pos.z + offset.getZ()));
        tag.put("Pos", translated);
        // Hanging entities store block coordinates as TileX/Y/Z ints; these are shifted only when
        // present with that type.
        String[] keys = {"TileX", "TileY", "TileZ"};
        int[] delta = {offset.getX(), offset.getY(), offset.getZ()};
        for (int i = 0; i < keys.length; i++) {
            if (tag.contains(keys[i], Tag.TAG_INT)) tag.putInt(keys[i], tag.getInt(keys[i]) + delta[i]);
        }
        // Riders are shifted recursively, so passengers nested at any depth move with the same
        // offset.
        for (Tag passenger : tag.getList("Passengers", 10)) translate((CompoundTag) passenger, offset);
    }
}
