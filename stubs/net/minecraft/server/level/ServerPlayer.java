// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection, advancements, respawn point and dimension moves.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements;
    private GlobalPos lastDeathLocation;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
        this.advancements = new PlayerAdvancements(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** A synced attachment's new value also goes, encoded and decoded with its sync codec, to this player's own client (on its next tick). */
    @Override
    public <T> T setData(net.neoforged.neoforge.attachment.AttachmentType<T> type, T data) {
        T old = super.setData(type, data);
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (type.syncCodec() != null && clientPlayer() != null) {
            net.minecraft.network.RegistryFriendlyByteBuf buf = new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), server.registryAccess());
            type.syncCodec().encode(buf, data);
            T copy = type.syncCodec().decode(buf);
            mc.execute(() -> mc.player.setData(type, copy));
        }
        return old;
    }

    // ---- this player's own client (the local player, when a client runs with this player) ----

    private net.minecraft.client.player.LocalPlayer clientPlayer() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        return mc != null && mc.player != null && mc.player.getUUID().equals(getUUID()) ? mc.player : null;
    }

    /** After its tick, each slot that differs on the client goes there as a copy, as the game's inventory sync does. */
    @Override
    public void tick() {
        super.tick();
        net.minecraft.client.player.LocalPlayer client = clientPlayer();
        if (client == null) return;
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack stack = getInventory().getItem(i);
            if (!net.minecraft.world.item.ItemStack.matches(stack, client.getInventory().getItem(i))) client.getInventory().setItem(i, stack.copy());
        }
    }

    /** The client opens it on its next tick as the network delivers it: its own menu from the type and the extra data read back, in the registered screen. */
    @Override
    protected void openClientMenu(net.minecraft.world.inventory.MenuType<?> type, int containerId, Component title,
            net.minecraft.network.RegistryFriendlyByteBuf data) {
        if (clientPlayer() == null) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        mc.execute(() -> net.minecraft.client.gui.screens.MenuScreens.create(type, mc, containerId, title, data));
    }

    public PlayerAdvancements getAdvancements() { return advancements; }

    // ---- messages: no client, so they go to the console (and are kept for reading back) ----

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        messages.add(message);
        System.out.println("[" + getGameProfile().getName() + (overlay ? " action bar] " : "] ") + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    private final List<Component> messages = new ArrayList<>();

    /** The messages sent to this player so far, chat and action bar (no client runs to show them). */
    public List<Component> messagesSent() { return messages; }

    // ---- dropping ----

    /** The drop action of the held stack: one item, or the whole stack; false when nothing was dropped. */
    public boolean drop(boolean dropStack) {
        ItemStack held = getInventory().getSelected();
        if (held.isEmpty()) return false;
        ItemStack dropped = held.copyWithCount(dropStack ? held.getCount() : 1);
        held.shrink(dropped.getCount());
        return drop(dropped, false) != null;
    }

    // ---- respawn and death ----

    /** The respawn point is not kept: nothing here respawns a player at it. */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {}

    public Optional<GlobalPos> getLastDeathLocation() { return Optional.ofNullable(lastDeathLocation); }

    public void setLastDeathLocation(Optional<GlobalPos> pos) { lastDeathLocation = pos.orElse(null); }

    @Override
    public void die(DamageSource source) {
        lastDeathLocation = GlobalPos.of(level().dimension(), blockPosition());
        super.die(source);
    }

    // ---- experience ----

    public void setExperienceLevels(int levels) { this.experienceLevel = levels; }

    public void setExperiencePoints(int points) {
        // Sets total experience and clears progress here; Minecraft instead sets progress within
        // the current level to points over that level's need.
        this.experienceProgress = 0.0F;
        this.totalExperience = points;
    }

    /**
     * Does nothing here; Minecraft sets the stat back to zero.
     */
    public void resetStat(Stat<?> stat) {}

    // ---- connection ----

    public boolean hasDisconnected() { return disconnected; }

    public void disconnect() { disconnected = true; }

    // ---- moving ----

    /** A player's movement comes from its client, so the server does not move it by its motion. */
    @Override
    protected void travel() {}

    /** Players are not removed when below the world: the void hurts them each tick. */
    @Override
    protected void onBelowWorld() { hurt(damageSources().fellOutOfWorld(), 4.0F); }

    /** Moves the player, into another level if given one (posting PlayerChangedDimensionEvent). */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        boolean changed = newLevel != level();
        if (changed) moveToLevel(newLevel);
        moveTo(x, y, z, yRot, xRot);
        setYHeadRot(yRot);
        if (changed) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
    }

    /** The same player object moves to the transition's level and place (posting PlayerChangedDimensionEvent). */
    @Override
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel newLevel = transition.newLevel();
        boolean changed = newLevel != level();
        if (changed) moveToLevel(newLevel);
        moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        if (changed) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    /** Joins the new level's entities; the old level must drop entities whose level() is no longer it. */
    private void moveToLevel(ServerLevel newLevel) {
        stopRiding();
        setLevel(newLevel);
        newLevel.addFreshEntity(this);
    }
}
