// Stand-in for Minecraft's PlayerInfo: a tab-list entry of the client connection (profile and skin).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) { this.profile = profile; }

    public GameProfile getProfile() { return profile; }

    /**
     * Default skin only; Minecraft fetches the profile's skin.
     */
    public PlayerSkin getSkin() { return PlayerSkin.defaultFor(profile.getId()); }
}
