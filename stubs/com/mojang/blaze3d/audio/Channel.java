// Stand-in for Mojang's Channel: one OpenAL source of the sound engine (the mod reads its source id through a mixin accessor).
package com.mojang.blaze3d.audio;

public class Channel {
    private int source;
}
