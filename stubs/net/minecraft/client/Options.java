// Stand-in for Minecraft's Options: the key mappings and settings the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String MULTIPLAYER = "key.categories.multiplayer";

    public final KeyMapping keyUp = key("key.forward", 87, MOVEMENT);
    public final KeyMapping keyLeft = key("key.left", 65, MOVEMENT);
    public final KeyMapping keyDown = key("key.back", 83, MOVEMENT);
    public final KeyMapping keyRight = key("key.right", 68, MOVEMENT);
    public final KeyMapping keyJump = key("key.jump", 32, MOVEMENT);
    public final KeyMapping keyShift = key("key.sneak", 340, MOVEMENT);
    public final KeyMapping keyInventory = key("key.inventory", 69, INVENTORY);
    public final KeyMapping keySwapOffhand = key("key.swapOffhand", 70, INVENTORY);
    public final KeyMapping keyDrop = key("key.drop", 81, INVENTORY);
    public final KeyMapping keyChat = key("key.chat", 84, MULTIPLAYER);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY);
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, GAMEPLAY);
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    public boolean hideGui;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private int renderDistance = 12;

    public Options() {
        for (int i = 0; i < 9; i++) keyHotbarSlots[i] = key("key.hotbar." + (i + 1), 49 + i, INVENTORY);
    }

    private static KeyMapping key(String name, int code, String category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, code, category);
    }

    public OptionInstance<ParticleStatus> particles() { return particles; }

    public OptionInstance<Double> fovEffectScale() { return fovEffectScale; }

    public CameraType getCameraType() { return cameraType; }

    public int getEffectiveRenderDistance() { return renderDistance; }
}
