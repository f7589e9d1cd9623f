package cn.lanvovik.reverse_mc;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The mod started as the example starts it: the stand-in loader, a server on a fresh world, one joined player "Dev".
 * Each test class runs in its own JVM, so one server serves the whole class.
 */
public final class TestServer {
    private static MinecraftServer server;
    private static ServerPlayer player;

    private TestServer() {}

    /** Starts the loader, the server and the player once; later calls return the same server. */
    public static MinecraftServer start() { return start(false); }

    /** As start(), with the client part too when {@code client} is set on the first call (Dev is then its local player). */
    public static synchronized MinecraftServer start(boolean client) {
        // The null check sits inside a synchronized method, so only the first call wipes the
        // folders and starts anything. The client flag of any later call is ignored.
        if (server != null) return server;
        // Every test class starts on a fresh world with default configs: earlier classes share the run folder.
        delete(FMLPaths.GAMEDIR.get().resolve("world"));
        delete(FMLPaths.CONFIGDIR.get());
        delete(FMLPaths.GAMEDIR.get().resolve("serverconfig"));
        // The folders are wiped before the loader starts, so nothing the loader or server creates
        // here is deleted.
        FMLLoader.load(client);
        server = FMLLoader.startServer();
        // player() always returns this first "Dev", even if a test later joins another player with
        // the same name.
        player = FMLLoader.join("Dev");
        return server;
    }

    public static ServerPlayer player() {
        start();
        return player;
    }

    /**
     * With zero or a negative count this only makes sure the server is started.
     */
    public static void tick(int ticks) {
        start();
        for (int i = 0; i < ticks; i++) FMLLoader.tick();
    }

    /** Runs a command as the console (permission 4, in the overworld) and returns what it sent back. */
    public static List<String> run(String command) {
        start();
        return run(server.overworld(), null, command);
    }

    /** Runs a command as the entity (permission 4, in its level, at its position) and returns what it sent back. */
    public static List<String> runAs(Entity entity, String command) {
        start();
        return run((ServerLevel) entity.level(), entity, command);
    }

    /**
     * A null entity means a console source placed at the centre of the world spawn. Permission 4
     * is the highest operator level. Messages are kept in the order they were sent; the list is
     * empty when the command replies nothing.
     */
    private static List<String> run(ServerLevel level, Entity entity, String command) {
        List<String> messages = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack(m -> messages.add(m.getString()),
                entity == null ? level.getSharedSpawnPos().getCenter() : entity.position(), level, 4, server, entity);
        server.getCommands().performPrefixedCommand(source, command);
        return messages;
    }

    /**
     * A missing path is a no-op. Reverse path order puts "world/a/b" before "world/a" before
     * "world", so each directory is already empty when it is deleted.
     */
    private static void delete(Path world) {
        if (!Files.exists(world)) return;
        try (Stream<Path> files = Files.walk(world)) {
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
