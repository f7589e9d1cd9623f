// Stand-in for Minecraft's SingleQuadParticle: a camera-facing quad of a given size (draws nothing here).
package net.minecraft.client.particle;

import org.joml.Quaternionf;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.1F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /**
     * No-op; Minecraft's default copies the camera's rotation.
     */
    public FacingCameraMode getFacingCameraMode() { return (quaternion, camera, partialTick) -> {}; }

    // How the quad is turned toward the camera.
    @FunctionalInterface
    public interface FacingCameraMode {
        void setRotation(Quaternionf quaternion, Camera camera, float partialTick);
    }
}
