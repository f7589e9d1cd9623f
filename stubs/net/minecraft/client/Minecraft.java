// Stand-in for Minecraft's Minecraft: the client; holds the local player, the client level, the window, a Font and the open screen (draws nothing).
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;

    private final Window window;
    private final ResourceManager resourceManager;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final BlockColors blockColors = new BlockColors();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;

    // The stand-in's loader makes the one client, with a window of the given GUI-scaled size; client resources come from assets/ on the classpath.
    public Minecraft(int guiWidth, int guiHeight) {
        this.window = new Window(1L, guiWidth, guiHeight);
        this.resourceManager = new ResourceManager("assets");
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /**
     * Always false here; Minecraft gives true under Fabulous graphics.
     */
    public static boolean useShaderTransparency() { return false; }

    public Window getWindow() { return window; }

    // ScreenEvent.Opening comes first: cancelled, the new screen does not open.
    public void setScreen(Screen screen) {
        // A null screen only closes here; Minecraft opens the title screen with no level, or
        // handles a dead player.
        if (screen != null && net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ScreenEvent.Opening(screen)).isCanceled()) return;
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // A single-player game pauses while a pause screen is open.
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    /**
     * Always true here; Minecraft reports whether the window has focus.
     */
    public boolean isWindowActive() { return true; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    public TextureManager getTextureManager() { return textureManager; }

    public SoundManager getSoundManager() { return soundManager; }

    public BlockColors getBlockColors() { return blockColors; }

    public ClientPacketListener getConnection() { return connection; }

    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    public DeltaTracker getTimer() { return timer; }

    // Runs the task on the next client tick.
    public void execute(Runnable task) { tasks.add(task); }

    // One client tick: queued tasks, the open screen, the sounds, and the camera following the player.
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        if (screen != null) screen.tick();
        soundManager.tick();
        if (player != null) gameRenderer.getMainCamera().setup(player, 1.0F);
    }
}
