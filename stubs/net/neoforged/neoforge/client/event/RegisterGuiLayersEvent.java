// Stand-in for NeoForge's RegisterGuiLayersEvent: places the mod's HUD layers among the named vanilla ones.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {}

    private final List<NamedLayer> layers;

    /** Starts from the given ordered layers (bottom first). */
    public RegisterGuiLayersEvent(List<NamedLayer> layers) { this.layers = new ArrayList<>(layers); }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int at = indexOf(other);
        if (at < 0) throw new IllegalArgumentException("No GUI layer " + other);
        add(at + 1, id, layer);
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { add(layers.size(), id, layer); }

    private int indexOf(ResourceLocation name) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).name().equals(name)) return i;
        return -1;
    }

    private void add(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        if (indexOf(id) >= 0) throw new IllegalArgumentException("GUI layer " + id + " registered twice");
        layers.add(index, new NamedLayer(id, layer));
    }

    /** The layers in drawing order, bottom first. */
    public List<NamedLayer> getLayers() { return layers; }
}
