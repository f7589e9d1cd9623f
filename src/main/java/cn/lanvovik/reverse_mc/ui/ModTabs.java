/*
 * Adds one creative-menu tab to the "reverse_mc" namespace through a NeoForge deferred register.
 * The tab is placed after the vanilla spawn-egg tab and uses the hat item as its icon. Its
 * contents are a fixed, ordered list of this mod's items, block items and spawn eggs. Every entry
 * is a deferred holder that is resolved with get() only when the tab fills its contents, not when
 * this class loads.
 */
package cn.lanvovik.reverse_mc.ui;

import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.item.HatItem;
import cn.lanvovik.reverse_mc.item.ManusVindictaeMaskItem;
import cn.lanvovik.reverse_mc.item.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModTabs {
    /**
     * The tab supplier below runs only once this register is attached to the mod event bus and
     * creative-tab registration fires, so MAGIC_SUITCASE_TAB cannot be resolved before that. The
     * namespace string here becomes the first half of the tab id.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "reverse_mc");
    /**
     * Registered as reverse_mc:magic_suitcase_tab. The title is a translation key, so the
     * displayed name comes from the language files under itemGroup.reverse_mc.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAGIC_SUITCASE_TAB =
            CREATIVE_TABS.register(
                    "magic_suitcase_tab",
                    () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.reverse_mc"))
                            .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                            .icon(() -> ModItems.HAT.get().getDefaultInstance())
                            .displayItems((params, output) -> {
                                        // The order of these accept calls is the order the items
                                        // appear in the tab. This lambda runs when the tab builds
                                        // its contents, after items and blocks are registered, so
                                        // each get() resolves to a live object. Each entry should
                                        // appear only once, because the vanilla display builder
                                        // rejects a repeated stack.
                                        output.accept(ModItems.RAINSTORM_HANDBOOK.get());
                                        output.accept(ModItems.SUITCASE.get());
                                        output.accept(ModItems.HAT.get());
                                        // This entry passes the ItemStack from getDefaultInstance
                                        // rather than the item itself. The tab therefore hands out
                                        // whatever default data that item's getDefaultInstance
                                        // places on the stack.
                                        output.accept(ModItems.MANUS_VINDICTAE_MASK.get().getDefaultInstance());
                                        output.accept(ModItems.ELCHGEWEIH.get());
                                        output.accept(ModItems.HOFFMANN_KNOT.get());
                                        output.accept(ModItems.LUMINOUS_CHRONOMETER.get());
                                        output.accept(ModItems.ASYMMETRIC_NUCLIDE_R.get());
                                        output.accept(ModItems.APPLE.get());
                                        output.accept(ModItems.FLAMBERGE.get());
                                        output.accept(ModItems.DYN_TAC_1973X.get());
                                        output.accept(ModItems.HAND_ADZ.get());
                                        output.accept(ModItems.EQUILIBRIUM_UMBRELLA.get());
                                        output.accept(ModItems.HAMMER.get());
                                        output.accept(ModItems.RED38.get());
                                        output.accept(ModItems.BLANK_FLOPPY.get());
                                        output.accept(ModItems.ELECTRIC_FLOPPY.get());
                                        output.accept(ModItems.SYNC_FLOPPY.get());
                                        output.accept(ModItems.ABUNDANT_FLOPPY.get());
                                        output.accept(ModItems.SUPPORT_FLOPPY.get());
                                        // These entries are blocks, passed as ItemLike. accept
                                        // turns each one into a stack through asItem(), so each
                                        // block is shown through its registered block item.
                                        output.accept(ModBlocks.METEOROLOGICAL_PIGEON.get());
                                        output.accept(ModBlocks.WEATHER_DOVE_BASE.get());
                                        output.accept(ModBlocks.AFFLATUS_SHARD.get());
                                        output.accept(ModBlocks.SAMPLER.get());
                                        output.accept(ModBlocks.FLOPPY_DISK_PRINTING_STAND.get());
                                        output.accept(ModBlocks.RADIO.get());
                                        output.accept(ModItems.DUST.get());
                                        output.accept(ModItems.SHARPODONTY.get());
                                        output.accept(ModItems.HARMONIZER.get());
                                        output.accept(ModItems.TRANSMUTATOR.get());
                                        output.accept(ModItems.JUSTICE_HEART.get());
                                        output.accept(ModItems.LAW_SOUL.get());
                                        output.accept(ModItems.TRIAL_BLADE.get());
                                        // Spawn eggs
                                        output.accept(ModItems.MANUS_VINDICTAE_ZOMBIE_SPAWN_EGG.get());
                                        output.accept(ModItems.MIRROR_DOPPELGANGER_SPAWN_EGG.get());
                                        output.accept(ModItems.KABANKELU_SPAWN_EGG.get());
                                        output.accept(ModItems.BELIEVER_SPAWN_EGG.get());
                                    }
                            )
                            .build()
            );
}
