/*
 * Static hook that receives the capability registration event for this mod.
 */
package cn.lanvovik.reverse_mc.capability;

import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public class ModCapabilities {

    public static void register(RegisterCapabilitiesEvent event) {
    }
}
