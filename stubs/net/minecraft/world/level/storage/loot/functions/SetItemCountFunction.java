// Stand-in for Minecraft's SetItemCountFunction: sets the dropped stack's count.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public record SetItemCountFunction(NumberProvider value) implements LootItemFunction {
    @Override
    public ItemStack apply(ItemStack stack, RandomSource random) {
        // This always replaces the count; the game's version can also add to the current count.
        stack.setCount(value.getInt(random));
        return stack;
    }

    public static LootItemFunction.Builder setCount(NumberProvider value) {
        return () -> new SetItemCountFunction(value);
    }
}
