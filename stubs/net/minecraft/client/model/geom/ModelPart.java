// Stand-in for Minecraft's ModelPart: a posable part of a model with named children (no cubes are drawn).
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

/**
 * The cubes given to the constructor are dropped, so nothing is drawn, unlike the game's part,
 * which keeps and renders its cubes.
 */
public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public boolean visible = true;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Object> cubes, Map<String, ModelPart> children) { this.children = children; }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void copyFrom(ModelPart other) {
        x = other.x;
        y = other.y;
        z = other.z;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (zRot != 0.0F) poseStack.mulPose(Axis.ZP.rotation(zRot));
        if (yRot != 0.0F) poseStack.mulPose(Axis.YP.rotation(yRot));
        if (xRot != 0.0F) poseStack.mulPose(Axis.XP.rotation(xRot));
    }
}
