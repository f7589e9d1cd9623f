// Stand-in for NeoForge's RegisterClientExtensionsEvent: attaches client extensions to items (nothing reads them here).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    /**
     * Does nothing here; NeoForge stores the extensions for each item.
     */
    public void registerItem(IClientItemExtensions extensions, Item... items) {}
}
