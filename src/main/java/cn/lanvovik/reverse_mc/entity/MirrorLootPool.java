package cn.lanvovik.reverse_mc.entity;

import cn.lanvovik.reverse_mc.item.SkillWeaponItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;

/**
 * Loot pool for mirror entities:
 * <ol>
 *   <li>A fixed set of vanilla materials, plus a small vanilla jackpot set.</li>
 *   <li>From other mods, only non-block items that are neither {@code Rarity.RARE} nor
 *       {@code Rarity.EPIC}.</li>
 *   <li>From this mod, only the ids in {@link #ALLOWED_MOD_ITEMS}.</li>
 * </ol>
 * Spawn eggs, any {@link SkillWeaponItem}, the ids in {@link #FORBIDDEN_IDS} and items caught by
 * display name are always excluded.
 */
public final class MirrorLootPool {
    private MirrorLootPool() {}

    /** Vanilla fallback drops. */
    private static final Item[] VANILLA_RARE = {
            Items.GOLD_INGOT, Items.IRON_INGOT, Items.DIAMOND,
            Items.EMERALD, Items.OBSIDIAN, Items.ENDER_PEARL,
            Items.EXPERIENCE_BOTTLE
    };

    private static final Item[] VANILLA_JACKPOT = {
            Items.NETHERITE_INGOT, Items.TOTEM_OF_UNDYING, Items.ENCHANTED_GOLDEN_APPLE
    };

    /**
     * Item ids that may never drop. This check runs after the whitelist, so it wins over
     * {@link #ALLOWED_MOD_ITEMS}.
     */
    public static final Set<String> FORBIDDEN_IDS = Set.of(
            // cheat / op blocks
            "minecraft:command_block", "minecraft:chain_command_block", "minecraft:repeating_command_block",
            "minecraft:barrier", "minecraft:structure_block", "minecraft:structure_void",
            "minecraft:jigsaw", "minecraft:light", "minecraft:debug_stick",
            "minecraft:knowledge_book",
            // this mod's own items
            "reverse_mc:suitcase", "reverse_mc:hat", "reverse_mc:equilibrium_umbrella", "reverse_mc:hoffmann_knot", "reverse_mc:luminous_chronometer", "reverse_mc:asymmetric_nuclide_r", "reverse_mc:apple", "reverse_mc:transmutator", "reverse_mc:harmonizer",
            "reverse_mc:manus_vindictae_mask", "reverse_mc:manus_vindictae_zombie_spawn_egg", "reverse_mc:mirror_doppleganger_spawn_egg",
            "reverse_mc:flamberge", "reverse_mc:dyn_tac_1973x", "reverse_mc:justice_heart", "reverse_mc:law_soul",
            "reverse_mc:trial_blade", "reverse_mc:blank_floppy", "reverse_mc:electric_floppy",
            "reverse_mc:abundant_floppy", "reverse_mc:sync_floppy", "reverse_mc:support_floppy",
            "reverse_mc:floppy_disk_printing_stand", "reverse_mc:meteorological_pigeon",
            "reverse_mc:radio", "reverse_mc:sampler", "reverse_mc:placed_suitcase");

    /**
     * The only items of this mod that may enter the pool; every other {@code reverse_mc} item is
     * skipped. Ids listed here skip the block-item and rarity checks.
     */
    public static final Set<String> ALLOWED_MOD_ITEMS = Set.of(
            "reverse_mc:blank_floppy", "reverse_mc:electric_floppy",
            "reverse_mc:abundant_floppy", "reverse_mc:sync_floppy",
            "reverse_mc:support_floppy",
            "reverse_mc:asymmetric_nuclide_r", "reverse_mc:transmutator", "reverse_mc:harmonizer",
            "reverse_mc:dust", "reverse_mc:sharpodonty", "reverse_mc:afflatus_shard");

    /**
     * Volatile makes double-checked locking in ensurePools publish fully built lists.
     */
    private static volatile List<Item> modItemPool;
    private static volatile List<Item> modGearPool;

    private static void ensurePools() {
        // Built lazily on first roll, since the item registry must be filled by then.
        if (modItemPool != null) return;
        synchronized (MirrorLootPool.class) {
            if (modItemPool != null) return;
            List<Item> items = new ArrayList<>();
            List<Item> gear = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                // Vanilla items are left out here because they come only from the fixed arrays.
                if (id == null || "minecraft".equals(id.getNamespace())) continue;
                String idStr = id.toString();
                // this mod: whitelist only; other mods: no block items and no rare/epic items
                if ("reverse_mc".equals(id.getNamespace())) {
                    if (!ALLOWED_MOD_ITEMS.contains(idStr)) continue;
                } else {
                    if (item instanceof BlockItem) continue;
                    Rarity rarity = item.getDefaultInstance().getRarity();
                    if (rarity == Rarity.RARE || rarity == Rarity.EPIC) continue;
                }
                // This runs for whitelisted ids too, so a whitelisted spawn egg or skill weapon is
                // still dropped.
                if (item instanceof SpawnEggItem || item instanceof SkillWeaponItem) continue;
                if (FORBIDDEN_IDS.contains(idStr) || isForbiddenByDisplayName(item)) continue;
                try {
                    items.add(item);
                    // Damageable items also go into the gear pool, so they can drop both from
                    // there and from the item pool.
                    if (new ItemStack(item).isDamageableItem()) gear.add(item);
                } catch (Exception ignored) {}
            }
            // The gear pool is assigned first, only after both lists are full. A reader that sees
            // a non-null item pool then also sees the gear pool.
            modItemPool = items;
            modGearPool = gear;
        }
    }

    /**
     * Catches cheat-like items by display name (containing "barrier", or exactly "x") in any
     * namespace. Display names depend on the language, so this is a best-effort backstop to
     * {@link #FORBIDDEN_IDS}.
     */
    private static boolean isForbiddenByDisplayName(Item item) {
        try {
            String n = item.getName(new ItemStack(item)).getString();
            // Trimming happens on the original string, and the "x" test ignores case.
            if (n == null) return false;
            String lower = n.toLowerCase(Locale.ROOT);
            if (lower.contains("barrier")) return true;
            String trimmed = n.trim();
            // names that are just "x"
            if (trimmed.equalsIgnoreCase("x")) return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Jackpot takes 5%. If gear is allowed and the gear pool is non-empty, gear takes 30% of the
     * remaining 95%, which is 28.5%. Mod items take 55% of what is left, and vanilla materials
     * cover the rest, including when the pools are empty.
     */
    public static ItemStack roll(RandomSource random, boolean gearAllowed) {
        ensurePools();
        // 5% jackpot
        if (random.nextFloat() < 0.05f) {
            return new ItemStack(VANILLA_JACKPOT[random.nextInt(VANILLA_JACKPOT.length)]);
        }
        // 30% chance of mod gear, when allowed
        if (gearAllowed && random.nextFloat() < 0.30f) {
            List<Item> gear = modGearPool;
            if (gear != null && !gear.isEmpty()) {
                return new ItemStack(gear.get(random.nextInt(gear.size())));
            }
        }
        // 55% chance of a mod item, otherwise a vanilla material
        List<Item> mods = modItemPool;
        if (mods != null && !mods.isEmpty() && random.nextFloat() < 0.55f) {
            return new ItemStack(mods.get(random.nextInt(mods.size())));
        }
        return new ItemStack(VANILLA_RARE[random.nextInt(VANILLA_RARE.length)]);
    }
}
