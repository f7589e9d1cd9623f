// Stand-in for Minecraft's ResolvableProfile: a player profile carried by a head item or skull.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

public record ResolvableProfile(GameProfile gameProfile) {
}
