// Stand-in for Minecraft's MinecraftServer: levels kept by dimension key, the player list, tick count, tick-rate manager, commands.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Commands commands = new Commands();
    private final Thread serverThread = Thread.currentThread();
    private int tickCount;

    /** Adds a level under its own dimension key (the loader adds the overworld, the nether, the end and the mod's dimensions). */
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public ServerTickRateManager tickRateManager() { return tickRateManager; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public Commands getCommands() { return commands; }

    public int getTickCount() { return tickCount; }

    /** Counts one server tick; the loader posts the tick events and ticks the levels around it. */
    public void tickServer() { tickCount++; }

    /** True on the thread that created the server (the one that runs its ticks). */
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** The console: permission 4, in the overworld at the origin, no entity. */
    public CommandSourceStack createCommandSourceStack() {
        // Minecraft puts the console at the overworld's shared spawn instead of the origin.
        return new CommandSourceStack(this, new Vec3(0, 0, 0), overworld(), 4, this, null);
    }

    /** Console feedback goes to standard output. */
    @Override
    public void sendSystemMessage(Component message) { System.out.println(message.getString()); }
}
