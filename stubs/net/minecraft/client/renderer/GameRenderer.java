// Stand-in for Minecraft's GameRenderer: the main camera, the far plane, the item-activation effect and the shaders the mod names.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private static final ShaderInstance POSITION_COLOR_TEX_LIGHTMAP = new ShaderInstance("position_color_tex_lightmap");

    private final Camera mainCamera = new Camera();
    private float renderDistance = 192.0F;

    public Camera getMainCamera() { return mainCamera; }

    public float getDepthFar() { return renderDistance * 4.0F; }

    /**
     * Does nothing in this stub, whereas Minecraft's GameRenderer starts the item-activation
     * animation, the one shown for a totem.
     */
    public void displayItemActivation(ItemStack stack) {}

    public static ShaderInstance getPositionTexShader() { return POSITION_TEX; }

    public static ShaderInstance getPositionTexColorShader() { return POSITION_TEX_COLOR; }

    public static ShaderInstance getPositionColorTexLightmapShader() { return POSITION_COLOR_TEX_LIGHTMAP; }
}
