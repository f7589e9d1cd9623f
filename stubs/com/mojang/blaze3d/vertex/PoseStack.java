// Stand-in for Mojang's PoseStack: a stack of model-view matrices, with the matrix math done by JOML.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f())); }

    public void pushPose() { poses.push(new Pose(new Matrix4f(poses.peek().pose))); }

    public void popPose() {
        if (poses.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    public Pose last() { return poses.peek(); }

    public void translate(float x, float y, float z) { poses.peek().pose.translate(x, y, z); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void scale(float x, float y, float z) { poses.peek().pose.scale(x, y, z); }

    public void mulPose(Quaternionf rotation) { poses.peek().pose.rotate(rotation); }

    // One entry: the position matrix.
    public static final class Pose {
        /**
         * Only the position matrix is kept; the real Pose also holds a normal matrix, which scale
         * and mulPose update.
         */
        private final Matrix4f pose;

        Pose(Matrix4f pose) { this.pose = pose; }

        public Matrix4f pose() { return pose; }
    }
}
