// Stand-in for Minecraft's Enchantments: the keys of the vanilla enchantments the mod names, and their entries for a server's enchantment registry.
package net.minecraft.world.item.enchantment;

import java.util.Iterator;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;

public final class Enchantments {
    public static final ResourceKey<Enchantment> BINDING_CURSE = key("binding_curse");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");

    private static ResourceKey<Enchantment> key(String id) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(id));
    }

    /** Fills a server's (data-driven) enchantment registry with the enchantments above. */
    public static void bootstrap(Registry<Enchantment> registry) {
        // Supported items come from an instanceof test here; vanilla reads item tags.
        registry.register(FORTUNE.location(), new Enchantment(new Enchantment.EnchantmentDefinition(
                itemsMatching(item -> item instanceof DiggerItem), Optional.empty())));
        registry.register(BINDING_CURSE.location(), new Enchantment(new Enchantment.EnchantmentDefinition(
                itemsMatching(item -> item instanceof ArmorItem), Optional.empty())));
    }

    /** The registered items that pass the test, looked up when asked (items registered later count too). */
    private static HolderSet<Item> itemsMatching(Predicate<Item> test) {
        return new HolderSet<>() {
            @Override
            public Iterator<Holder<Item>> iterator() {
                return StreamSupport.stream(BuiltInRegistries.ITEM.spliterator(), false)
                        .filter(test).map(BuiltInRegistries.ITEM::wrapAsHolder).iterator();
            }

            @Override
            public boolean contains(Holder<Item> holder) { return test.test(holder.value()); }
        };
    }
}
