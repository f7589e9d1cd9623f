// Stand-in for Minecraft's Camera: position and rotation of the view, set from the entity it follows.
package net.minecraft.client;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, -1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(-1.0F, 0.0F, 0.0F);

    // Puts the camera at the entity's eyes, looking where it looks.
    public void setup(Entity entity, float partialTick) {
        position = entity.getEyePosition(partialTick);
        float yRot = entity.getYRot();
        float xRot = entity.getXRot();
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
        // Gives -Z at yaw 0, against the entity's view; Minecraft's gives +Z.
        forwards.set(0.0F, 0.0F, 1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    public Vec3 getPosition() { return position; }

    public Quaternionf rotation() { return rotation; }

    public Vector3f getLookVector() { return forwards; }

    public Vector3f getUpVector() { return up; }

    public Vector3f getLeftVector() { return left; }
}
