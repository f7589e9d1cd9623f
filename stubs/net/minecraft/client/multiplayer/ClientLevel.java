// Stand-in for Minecraft's ClientLevel: the client's copy of a level (blocks and entities kept in memory like any Level).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RecipeManager recipeManager = new RecipeManager();

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, registryAccess, true);
    }

    @Override
    public RecipeManager getRecipeManager() { return recipeManager; }

    public Iterable<Entity> entitiesForRendering() { return liveEntities(); }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> list = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof AbstractClientPlayer p) list.add(p);
        return list;
    }

    /**
     * Position and distanceDelay are ignored here, where the game plays the sound at that point
     * and may delay it by its distance.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) mc.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch));
    }
}
