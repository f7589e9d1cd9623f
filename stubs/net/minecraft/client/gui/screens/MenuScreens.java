// Stand-in for Minecraft's MenuScreens: opens the screen registered for a menu type.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class MenuScreens {
    /** The client's side of a menu the server opened: its own menu from the type (and extra data), in the screen RegisterMenuScreensEvent registered. */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft mc, int containerId, Component title,
            RegistryFriendlyByteBuf extraData) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) FMLLoader.clientEvent(RegisterMenuScreensEvent.class).getScreens().get(type);
        // Returns silently here; Minecraft logs a warning when no screen is registered for the
        // type.
        if (constructor == null) return;
        T menu = type.create(containerId, mc.player.getInventory(), extraData);
        mc.player.containerMenu = menu;
        mc.setScreen(constructor.create(menu, mc.player.getInventory(), title));
    }

    // Makes the screen of a menu.
    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
