// Stand-in for Minecraft's CommandSourceStack: who runs a command (server, level, entity, permission) and where feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel,
                              MinecraftServer server, Entity entity) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.entity = entity;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    public Entity getEntity() { return entity; }

    public Vec3 getPosition() { return position; }

    /** The feedback goes to the source; the ops broadcast is not rebuilt. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Minecraft checks acceptsSuccess and silence first; here every success is sent.
        source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        // Minecraft checks acceptsFailure and styles the message red; here it goes out unchanged.
        source.sendSystemMessage(message);
    }
}
