package cn.lanvovik.reverse_mc.screen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu types of the mod. Each is built from the menu's client-side constructor, which takes the
 * extra data the server wrote when opening it.
 */
public class ModMenuTypes {
    /**
     * The holders below only resolve once MENUS is registered with the mod event bus.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "reverse_mc");

    public static final DeferredHolder<MenuType<?>, MenuType<SuitcaseMenu>> SUITCASE =
            MENUS.register("suitcase", () -> IMenuTypeExtension.create(SuitcaseMenu::new));

    /**
     * Built from the constructor that reads the stand's position, so the server must write that
     * position when opening the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<FloppyPrintingMenu>> FLOPPY_DISK_PRINTING_STAND =
            MENUS.register("floppy_disk_printing_stand", () -> IMenuTypeExtension.create(FloppyPrintingMenu::new));
}
