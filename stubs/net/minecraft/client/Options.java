// Stand-in for Minecraft's Options: the key mappings and settings the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Key mappings here carry empty names and categories, unlike the game's named ones, and
 * getEffectiveRenderDistance returns a fixed 12, where the game's also weighs the server's render
 * distance.
 */
public class Options {
    public final KeyMapping keyUp = key(87);
    public final KeyMapping keyLeft = key(65);
    public final KeyMapping keyDown = key(83);
    public final KeyMapping keyRight = key(68);
    public final KeyMapping keyJump = key(32);
    public final KeyMapping keyShift = key(340);
    public final KeyMapping keyInventory = key(69);
    public final KeyMapping keySwapOffhand = key(70);
    public final KeyMapping keyDrop = key(81);
    public final KeyMapping keyChat = key(84);
    public final KeyMapping keyAttack = new KeyMapping("", InputConstants.Type.MOUSE, 0, "");
    public final KeyMapping keyUse = new KeyMapping("", InputConstants.Type.MOUSE, 1, "");
    public final KeyMapping keyPickItem = new KeyMapping("", InputConstants.Type.MOUSE, 2, "");
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    public boolean hideGui;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private int renderDistance = 12;

    public Options() {
        for (int i = 0; i < 9; i++) keyHotbarSlots[i] = key(49 + i);
    }

    private static KeyMapping key(int code) { return new KeyMapping("", InputConstants.Type.KEYSYM, code, ""); }

    public OptionInstance<ParticleStatus> particles() { return particles; }

    public OptionInstance<Double> fovEffectScale() { return fovEffectScale; }

    public CameraType getCameraType() { return cameraType; }

    public int getEffectiveRenderDistance() { return renderDistance; }
}
