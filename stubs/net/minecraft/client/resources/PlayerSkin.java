// Stand-in for Minecraft's PlayerSkin: a player's skin texture and arm model.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {
    /**
     * This stub has only two default skins; Minecraft picks among more.
     */
    private static final PlayerSkin STEVE = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), Model.WIDE);
    private static final PlayerSkin ALEX = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png"), Model.SLIM);

    // The default skin of a player without a downloaded one: half of the ids get the slim skin.
    public static PlayerSkin defaultFor(UUID id) { return (id.hashCode() & 1) == 0 ? STEVE : ALEX; }

    public enum Model {
        SLIM, WIDE
    }
}
