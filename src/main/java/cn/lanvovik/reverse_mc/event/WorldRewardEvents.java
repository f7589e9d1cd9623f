/*
 * Grants two one-off rewards on the server from NeoForge events: a mod apple that may go into a
 * player's inventory when they break a log, and a DynTAC 1973X item the first time a player is
 * struck by lightning. Before any roll, the apple path checks every online player's inventory and
 * every loaded entity in every level. No new apple is granted while one is held, lies as a dropped
 * item, or exists as a living AppleEntity. The lightning path records rewarded player UUIDs in
 * DynTacAwardData, saved with the overworld, so dying and losing the item does not earn it again.
 * Both paths use placeIntoMainInventory, which fills the first empty of the 36 main slots.
 */
package cn.lanvovik.reverse_mc.event;

import cn.lanvovik.reverse_mc.entity.AppleEntity;
import cn.lanvovik.reverse_mc.item.ModItems;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

import org.jetbrains.annotations.NotNull;

/**
 * WORLD 类奖励：
 *  - 苹果：玩家破坏原木时按 2.5% 判定（每级时运多判定一次）；整个存档中最多只存在一个。
 *  - DynTAC 1973X：被雷击中时获得一次；通过 {@link DynTacAwardData} 跨死亡/重生保持唯一。
 */
@EventBusSubscriber(modid = "reverse_mc")
public class WorldRewardEvents {

    /**
     * This is the chance per roll. With Fortune III the loop makes four rolls, so the odds of an
     * apple are 1 - 0.975^4, about 9.6%.
     */
    private static final float APPLE_BASE_CHANCE      = 0.025f;

    // --- 苹果：破坏原木掉落 ---

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        // The roll is reached only for server-side breaks of blocks in the logs tag, by a
        // ServerPlayer who is neither a spectator nor in instant-build mode.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getBreaker() instanceof ServerPlayer player)) return;
        if (player.isSpectator() || player.getAbilities().instabuild) return;
        if (event.getState() == null || !event.getState().is(BlockTags.LOGS)) return;

        ServerLevel level = event.getLevel();
        // The scan runs before any roll, so each qualifying log break walks all online inventories
        // and all loaded entities in every level.
        if (appleExistsInSave(level, player)) return;

        // An empty hand or a tool without Fortune gives 0, which still leaves one roll.
        int fortune = fortuneLevelOf(level, player.getMainHandItem());
        // 苹果：每级时运多一次判定，命中一次即停止
        for (int i = 0; i <= fortune; i++) {
            if (level.random.nextFloat() < APPLE_BASE_CHANCE) {
                // The apple is not added to the block's drops but placed straight into a free main
                // slot. If none is free, the false result is ignored and no apple is given.
                grantAppleIntoMainInventory(player);
                break;
            }
        }
    }

    /**
     * Returns true at the first apple found. Only online players and currently loaded entities are
     * examined.
     */
    private static boolean appleExistsInSave(ServerLevel level, ServerPlayer breaker) {
        MinecraftServer server = level.getServer();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (hasApple(p)) return true;
        }
        for (ServerLevel sl : server.getAllLevels()) {
            for (Entity e : sl.getAllEntities()) {
                if (e instanceof AppleEntity && e.isAlive()) return true;
                if (e instanceof ItemEntity ie && ie.getItem().is(ModItems.APPLE.get())) return true;
            }
        }
        return false;
    }

    /**
     * Scans every container slot, so armour and offhand are checked as well as the 36 main slots.
     */
    private static boolean hasApple(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(ModItems.APPLE.get())) return true;
        }
        return false;
    }

    private static boolean grantAppleIntoMainInventory(ServerPlayer player) {
        return placeIntoMainInventory(player, new ItemStack(ModItems.APPLE.get()));
    }

    /**
     * Puts the given stack object itself into the first empty slot in index order, hotbar 0-8
     * first. It never merges into existing stacks and never uses armour or offhand slots. Returns
     * false when all 36 slots are occupied.
     */
    private static boolean placeIntoMainInventory(ServerPlayer player, ItemStack stack) {
        Inventory inv = player.getInventory();
        // 主背包 0..35（含热栏）
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            if (inv.getItem(i).isEmpty()) {
                inv.setItem(i, stack);
                return true;
            }
        }
        return false;
    }

    /**
     * getLevel returns 0 when Fortune is absent. The Fortune holder is looked up from the level's
     * registries on each call, and the lookup throws if the registry or the entry is missing.
     */
    private static int fortuneLevelOf(ServerLevel level, ItemStack tool) {
        if (tool.isEmpty()) return 0;
        ItemEnchantments ench = tool.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        return ench.getLevel(
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.FORTUNE));
    }

    // --- DynTAC 1973X：被雷击中时获得一次 ---

    @SubscribeEvent
    public static void onStruckByLightning(EntityStruckByLightningEvent event) {
        // Entities other than server players that are hit by lightning are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // Award records always live in the overworld's data storage, whichever dimension the
        // strike happens in, so one record is shared across dimensions.
        ServerLevel overworld = server.overworld();
        if (overworld == null) return;

        DynTacAwardData data = DynTacAwardData.get(overworld);
        UUID id = player.getUUID();
        if (data.hasAwarded(id)) return;
        // A player who already holds the item is skipped without being recorded. They can
        // therefore still receive it from a later strike after losing the copy they had.
        if (hasDynTac(player)) return;

        // The award is recorded before placement, so it counts even when the item has to be
        // dropped into the world instead.
        data.markAwarded(id);
        ItemStack dyn = new ItemStack(ModItems.DYN_TAC_1973X.get());
        if (!placeIntoMainInventory(player, dyn)) {
            // 主背包满了 → 在玩家位置生成掉落物
            ItemEntity item = new ItemEntity(player.serverLevel(), player.getX(), player.getEyeY(), player.getZ(), dyn);
            item.setDefaultPickUpDelay();
            player.serverLevel().addFreshEntity(item);
        }
    }

    /**
     * Like hasApple, this scans all slots, including armour and offhand.
     */
    private static boolean hasDynTac(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(ModItems.DYN_TAC_1973X.get())) return true;
        }
        return false;
    }

    /**
     * SavedData：把"已获得过 DynTAC"的 UUID 集合持久化到主世界的 data/reverse_mc_dyn_tac_award.dat。
     * 跨死亡/重生保持唯一性。
     */
    public static class DynTacAwardData extends SavedData {
        /**
         * Nothing in this class removes entries, so a recorded player stays recorded.
         */
        private final Set<UUID> awarded = new HashSet<>();

        /**
         * Returns the instance cached in the overworld's storage under this name, loading it from
         * disk or creating an empty one on first access.
         */
        public static DynTacAwardData get(ServerLevel overworld) {
            return overworld.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(
                            DynTacAwardData::new,
                            DynTacAwardData::load,
                            null),
                    "reverse_mc_dyn_tac_award");
        }

        /**
         * Reads the "awarded" string list. Entries that are not valid UUID strings are skipped
         * rather than failing the whole load, and a missing list gives an empty set.
         */
        public static DynTacAwardData load(CompoundTag tag, HolderLookup.Provider registries) {
            DynTacAwardData data = new DynTacAwardData();
            ListTag list = tag.getList("awarded", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                try { data.awarded.add(UUID.fromString(list.getString(i))); }
                catch (IllegalArgumentException ignored) {}
            }
            return data;
        }

        public boolean hasAwarded(UUID id) { return awarded.contains(id); }
        /**
         * setDirty makes the storage write the set out on the next save. Without it, a new award
         * would not persist across a restart.
         */
        public void markAwarded(UUID id) { awarded.add(id); setDirty(); }

        @Override
        public @NotNull CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (UUID id : awarded) list.add(StringTag.valueOf(id.toString()));
            tag.put("awarded", list);
            return tag;
        }
    }

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private WorldRewardEvents() {}
}
