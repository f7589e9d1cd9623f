// Stand-in for NeoForge's VariantBlockStateBuilder: the model (and rotation) for each partial block state (nothing is kept or written here).
package net.neoforged.neoforge.client.model.generators;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class VariantBlockStateBuilder {
    VariantBlockStateBuilder(Block block) {}

    public PartialBlockstate partialState() { return new PartialBlockstate(); }

    /** Property values naming a set of block states. */
    public class PartialBlockstate {
        public <T extends Comparable<T>> PartialBlockstate with(Property<T> property, T value) { return this; }

        public ModelBuilder modelForState() { return new ModelBuilder(); }
    }

    /** The model chosen for one partial state. */
    public class ModelBuilder {
        public ModelBuilder modelFile(ModelFile model) { return this; }

        /**
         * Any angle passes here; NeoForge rejects non-multiples of 90.
         */
        public ModelBuilder rotationY(int degrees) { return this; }

        public VariantBlockStateBuilder addModel() { return VariantBlockStateBuilder.this; }
    }
}
