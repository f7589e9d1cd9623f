// Stand-in for Minecraft's Player: inventory, abilities, food, experience, cooldowns and sleep of a player.
package net.minecraft.world.entity.player;

import java.util.Collection;
import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    /** A player's synched data has nothing of its own here; the mod's mixin adds the umbrella's light switch. */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public FoodData getFoodData() { return foodData; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    // ---- hands and armor live in the inventory ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET -> inventory.armor.get(0);
            case LEGS -> inventory.armor.get(1);
            case CHEST -> inventory.armor.get(2);
            case HEAD -> inventory.armor.get(3);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET -> inventory.armor.set(0, stack);
            case LEGS -> inventory.armor.set(1, stack);
            case CHEST -> inventory.armor.set(2, stack);
            case HEAD -> inventory.armor.set(3, stack);
        }
    }

    // ---- menus ----

    private int containerCounter;

    /** Opens the provider's menu as the player's container menu; empty when it makes none. */
    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, null); }

    /** NeoForge's variant that also writes extra data for the client's menu (null: none), handed to openClientMenu. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        // Minecraft's Player returns an empty result here and leaves opening a menu to
        // ServerPlayer; this stub opens the menu in the base class on either side.
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        RegistryFriendlyByteBuf data = extraDataWriter == null ? null : new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        if (data != null) extraDataWriter.accept(data);
        openClientMenu(menu.getType(), containerCounter, provider.getDisplayName(), data);
        return OptionalInt.of(containerCounter);
    }

    /** The server's part ends here; a ServerPlayer with a client sends the menu there. */
    protected void openClientMenu(net.minecraft.world.inventory.MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf data) {}

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // ---- messages ----

    public void displayClientMessage(Component message, boolean actionBar) {}

    public void sendSystemMessage(Component message) {}

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // ---- attacking ----

    /** A melee hit (posts AttackEntityEvent; cancelling stops it): the target takes the player's attack damage. */
    public void attack(net.minecraft.world.entity.Entity target) {
        // Minecraft's attack also scales damage by attack strength and applies critical hits,
        // knockback, sweeping and enchantments; this stub deals only the plain attack damage
        // attribute.
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    // ---- dropping ----

    /** Drops a stack in front of the player (posts ItemTossEvent); null when nothing was dropped. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // Unlike Minecraft's drop, the item gets no throw motion here and includeThrowerName is
        // ignored.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        if (level().isClientSide) return entity;
        if (NeoForge.EVENT_BUS.post(new ItemTossEvent(entity, this)).isCanceled()) return null;
        level().addFreshEntity(entity);
        return entity;
    }

    // ---- sleep ----

    private int sleepCounter;

    /** Asleep for 100 ticks or more. */
    public boolean isSleepingLongEnough() { return isSleeping() && sleepCounter >= 100; }

    /** Wakes the player (posts PlayerWakeUpEvent). */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        // Both flags are ignored and sleepCounter always returns to 0, while Minecraft's sets it
        // to 100 unless wakeImmediately is true and updates the level's sleeping players only when
        // asked.
        NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(this));
        stopSleeping();
        sleepCounter = 0;
    }

    // ---- ticking and death ----

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypes.GENERIC_KILL);
    }

    /** On death the whole inventory drops (there is no keepInventory rule here). */
    @Override
    protected void dropEquipment(Collection<ItemEntity> drops) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty()) continue;
            ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
            entity.setPickUpDelay(40);
            drops.add(entity);
            inventory.setItem(i, ItemStack.EMPTY);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (isSleeping()) sleepCounter = Math.min(100, sleepCounter + 1);
        cooldowns.tick();
        inventory.tick();
    }

    /** A dead player stays in the level until respawned. */
    @Override
    protected void onDeathFinished() {}

    public enum BedSleepingProblem {
        NOT_POSSIBLE_NOW
    }
}
