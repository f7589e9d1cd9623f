// Stand-in for Mojang's ByteBufferBuilder: a vertex memory block of a given size (nothing is allocated).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder {
    public ByteBufferBuilder(int capacity) {}
}
