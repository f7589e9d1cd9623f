// Stand-in for NeoForge's VariantBlockStateBuilder: the model (and rotation) for each partial block state.
package net.neoforged.neoforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class VariantBlockStateBuilder {
    public record ConfiguredModel(ModelFile model, int rotationY) {}

    private final Map<Map<Property<?>, Comparable<?>>, ConfiguredModel> models = new LinkedHashMap<>();

    VariantBlockStateBuilder(Block block) {}

    public PartialBlockstate partialState() { return new PartialBlockstate(); }

    /** Property values naming a set of block states. */
    public class PartialBlockstate {
        private final Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();

        public <T extends Comparable<T>> PartialBlockstate with(Property<T> property, T value) {
            values.put(property, value);
            return this;
        }

        public ModelBuilder modelForState() { return new ModelBuilder(this); }
    }

    /** The model chosen for one partial state. */
    public class ModelBuilder {
        private final PartialBlockstate state;
        private ModelFile model;
        private int rotationY;

        ModelBuilder(PartialBlockstate state) { this.state = state; }

        public ModelBuilder modelFile(ModelFile model) {
            this.model = model;
            return this;
        }

        public ModelBuilder rotationY(int degrees) {
            this.rotationY = degrees;
            return this;
        }

        public VariantBlockStateBuilder addModel() {
            models.put(Map.copyOf(state.values), new ConfiguredModel(model, rotationY));
            return VariantBlockStateBuilder.this;
        }
    }
}
