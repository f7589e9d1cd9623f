// Stand-in for Mojang's BufferUploader: would upload and draw a mesh; here it only closes it.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    public static void drawWithShader(MeshData mesh) { mesh.close(); }
}
