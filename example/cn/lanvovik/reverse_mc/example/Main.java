package cn.lanvovik.reverse_mc.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLLoader;

/**
 * Starts reverse_mc through the stand-in loader: a server with one joined player ("Dev") ticking 20 times a second,
 * and each line of standard input run as a console command (permission 4) until end of input. {@code --client}
 * starts the loader's client part too.
 */
public final class Main {
    public static void main(String[] args) throws Exception {
        boolean client = java.util.List.of(args).contains("--client");
        // The server's thread: it starts the server, ticks it and runs the commands.
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        // Blocks until the server has started and the player has joined, so no tick or command
        // runs before the server exists. A failure during startup is thrown here as an
        // ExecutionException.
        MinecraftServer server = thread.submit(() -> {
            FMLLoader.load(client);
            MinecraftServer s = FMLLoader.startServer();
            FMLLoader.join("Dev");
            return s;
        }).get();
        // 50 ms between runs gives 20 ticks a second. Exceptions are caught because a scheduled
        // task that throws is never run again.
        thread.scheduleAtFixedRate(() -> {
            try {
                FMLLoader.tick();
            } catch (RuntimeException | Error e) {
                e.printStackTrace();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        System.out.println("reverse_mc started" + (client ? " with a client" : "") + "; type commands, end of input stops.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            String command = line.trim();
            // Waiting on each command runs them one at a time, in input order, on the server
            // thread between ticks.
            thread.submit(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command)).get();
        }
        // Reached when readLine returns null at end of input.
        thread.submit(FMLLoader::stopServer).get();
        thread.shutdownNow();
    }
}
