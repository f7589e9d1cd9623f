// Stand-in for Mojang's MeshData: a finished batch of vertices (holds nothing here).
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    @Override
    public void close() {}
}
