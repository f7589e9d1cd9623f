package cn.lanvovik.reverse_mc.component;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Unit;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item stack components of the mod. Both are saved with the stack and sent to clients.
 */
public class ModDataComponents {
    /**
     * Every component below is registered under the "reverse_mc" namespace, so the ids are
     * reverse_mc:glitched and reverse_mc:floppy_imprints. These holders resolve only after this
     * register has been added to the mod event bus.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "reverse_mc");

    /**
     * A marker only: a stack with this component is glitched by the storm, whatever its value.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> GLITCHED =
            DATA_COMPONENTS.register("glitched", () -> DataComponentType.<Unit>builder()
                    .persistent(Unit.CODEC)
                    .networkSynchronized(StreamCodec.unit(Unit.INSTANCE))
                    .build());

    /**
     * The floppy markers imprinted on a weapon or tool, in the order they were added.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> FLOPPY_IMPRINTS =
            DATA_COMPONENTS.register("floppy_imprints", () -> DataComponentType.<List<String>>builder()
                    .persistent(Codec.STRING.listOf())
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()))
                    .build());
}
