// Stand-in for Minecraft's ItemStack: an item, a count and a component map (the item's defaults plus changes), saved to NBT.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count,
                item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(item.asItem().components));
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item item) { return getItem() == item; }

    public boolean is(HolderSet<Item> items) { return items.contains(BuiltInRegistries.ITEM.wrapAsHolder(getItem())); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value == null ? defaultValue : value;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) components.remove(type);
    }

    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public int getDamageValue() { return getOrDefault(DataComponents.DAMAGE, 0); }

    /**
     * Clamps only at zero here; Minecraft also caps the damage at the max damage.
     */
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, damage)); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    /** NeoForge's stack hook: the food component, if any. */
    public FoodProperties getFoodProperties(LivingEntity entity) { return get(DataComponents.FOOD); }

    /** Takes {@code amount} off this stack (not for creative players) and returns them as a new stack. */
    public ItemStack consumeAndReturn(int amount, LivingEntity entity) {
        // Caps the returned count at what the stack holds; Minecraft copies the full amount asked
        // for.
        ItemStack taken = copyWithCount(Math.min(amount, getCount()));
        if (!(entity instanceof Player player && player.getAbilities().instabuild)) shrink(amount);
        return taken;
    }

    /**
     * Ignores the unbreakable component; Minecraft treats an unbreakable stack as not damageable.
     */
    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }

    /**
     * Skips the custom-name and item-name components; Minecraft shows a custom name first.
     */
    public Component getHoverName() { return getItem().getName(this); }

    public String getDescriptionId() { return getItem().getDescriptionId(); }

    /**
     * Ignores enchantments; Minecraft raises an enchanted stack's rarity, common or uncommon to
     * rare and rare to epic.
     */
    public Rarity getRarity() { return getOrDefault(DataComponents.RARITY, Rarity.COMMON); }

    // --- saving: {id, count, components: [{id, <value>}]} holding the components that differ from the item's defaults

    public Tag save(HolderLookup.Provider registries) {
        // Writes components as a list of typed entries and drops values of kinds encodeValue does
        // not handle; Minecraft's codec writes a compound keyed by component id and encodes every
        // kind.
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        ListTag list = new ListTag();
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            if (Objects.equals(item.components.get(e.getKey()), e.getValue())) continue;
            ResourceLocation typeId = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
            CompoundTag entry = encodeValue(e.getValue(), registries);
            if (typeId == null || entry == null) continue;
            entry.putString("type", typeId.toString());
            list.add(entry);
        }
        for (DataComponentType<?> removed : item.components.keySet()) {
            ResourceLocation typeId = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(removed);
            if (components.containsKey(removed) || typeId == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.putString("type", "!" + typeId);
            list.add(entry);
        }
        if (!list.isEmpty()) tag.put("components", list);
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound) || !compound.contains("id")) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return Optional.empty();
        ItemStack stack = new ItemStack(item, compound.contains("count") ? compound.getInt("count") : 1);
        ListTag list = compound.getList("components", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            String typeName = entry.getString("type");
            boolean removed = typeName.startsWith("!");
            ResourceLocation typeId = ResourceLocation.tryParse(removed ? typeName.substring(1) : typeName);
            DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
            if (type == null) continue;
            if (removed) {
                stack.components.remove(type);
            } else {
                Object value = decodeValue(entry, registries);
                if (value != null) stack.components.put(type, value);
            }
        }
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    private static CompoundTag encodeValue(Object value, HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (value == Unit.INSTANCE) {
            tag.putString("kind", "unit");
        } else if (value instanceof Integer i) {
            tag.putString("kind", "int");
            tag.putInt("value", i);
        } else if (value instanceof List<?> l && l.stream().allMatch(o -> o instanceof String)) {
            tag.putString("kind", "strings");
            ListTag list = new ListTag();
            for (Object o : l) list.add(StringTag.valueOf((String) o));
            tag.put("value", list);
        } else if (value instanceof CustomData d) {
            tag.putString("kind", "custom_data");
            tag.put("value", d.copyTag());
        } else if (value instanceof ItemContainerContents c) {
            tag.putString("kind", "container");
            tag.put("value", c.save(registries));
        } else if (value instanceof ItemEnchantments e) {
            tag.putString("kind", "enchantments");
            tag.put("value", e.save());
        } else {
            return null;
        }
        return tag;
    }

    private static Object decodeValue(CompoundTag tag, HolderLookup.Provider registries) {
        return switch (tag.getString("kind")) {
            case "unit" -> Unit.INSTANCE;
            case "int" -> tag.getInt("value");
            case "strings" -> {
                ListTag list = tag.getList("value", Tag.TAG_STRING);
                String[] out = new String[list.size()];
                for (int i = 0; i < out.length; i++) out[i] = list.getString(i);
                yield List.of(out);
            }
            case "custom_data" -> CustomData.of(tag.getCompound("value"));
            case "container" -> ItemContainerContents.load(tag.getList("value", Tag.TAG_COMPOUND), registries);
            case "enchantments" -> ItemEnchantments.load(tag.getCompound("value"), registries);
            default -> null;
        };
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
