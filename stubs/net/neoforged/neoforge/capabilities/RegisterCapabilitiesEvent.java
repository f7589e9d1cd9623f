// Stand-in for NeoForge's RegisterCapabilitiesEvent: where capability providers are registered (the mod registers none).
package net.neoforged.neoforge.capabilities;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Unlike NeoForge's event, this one has no register methods.
 */
public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
}
