// Stand-in for Minecraft's Fluid: a fluid kind (empty, lava...) with its default state.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public final FluidState defaultFluidState() { return defaultState; }
}
