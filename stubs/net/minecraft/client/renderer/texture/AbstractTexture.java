// Stand-in for Minecraft's AbstractTexture: a GPU texture with an id (ids are handed out in order; nothing is uploaded).
package net.minecraft.client.renderer.texture;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractTexture {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private int id = -1;

    /**
     * Ids come from a counter in this stub, not from OpenGL as in Minecraft.
     */
    public int getId() {
        if (id == -1) id = NEXT_ID.getAndIncrement();
        return id;
    }
}
