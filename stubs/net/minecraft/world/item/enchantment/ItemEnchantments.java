// Stand-in for Minecraft's ItemEnchantments: enchantment levels on a stack, keyed by enchantment holder.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) { this.levels = levels; }

    public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }

    /** Saved by ItemStack: a list of {id, level}. */
    public CompoundTag save() {
        ListTag list = new ListTag();
        for (Map.Entry<Holder<Enchantment>, Integer> e : levels.entrySet()) {
            e.getKey().unwrapKey().ifPresent(key -> {
                CompoundTag entry = new CompoundTag();
                entry.putString("id", key.location().toString());
                entry.putInt("level", e.getValue());
                list.add(entry);
            });
        }
        CompoundTag tag = new CompoundTag();
        tag.put("levels", list);
        return tag;
    }

    public static ItemEnchantments load(CompoundTag tag, HolderLookup.Provider registries) {
        Mutable mutable = new Mutable(EMPTY);
        ListTag list = tag.getList("levels", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
            if (id == null) continue;
            int level = entry.getInt("level");
            registries.lookupOrThrow(Registries.ENCHANTMENT).get(ResourceKey.create(Registries.ENCHANTMENT, id))
                    .ifPresent(h -> mutable.upgrade(h, level));
        }
        return mutable.toImmutable();
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }

    @Override
    public int hashCode() { return levels.hashCode(); }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments from) { this.levels = new LinkedHashMap<>(from.levels); }

        /** Keeps the higher of the current and the given level. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            // Vanilla caps the level at 255 before merging; here any positive level is kept as
            // given.
            if (level > 0) levels.merge(enchantment, level, Math::max);
        }

        public ItemEnchantments toImmutable() {
            return levels.isEmpty() ? EMPTY : new ItemEnchantments(Map.copyOf(levels));
        }
    }
}
