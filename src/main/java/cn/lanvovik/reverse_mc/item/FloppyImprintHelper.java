/*
 * Static helpers for floppy-disk imprints: recognising floppy stacks, deciding which items can
 * carry imprints, and reading or adding markers. Imprints are stored on a stack as a list of
 * marker strings in the FLOPPY_IMPRINTS data component, and each string comes from
 * FloppyKind.marker().
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.component.ModDataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;

/**
 * 软盘刻印工具：识别软盘，读写物品上的软盘刻印标记。
 */
public final class FloppyImprintHelper {

    private FloppyImprintHelper() {}

    public static boolean isFloppyDisk(ItemStack stack) {
        // A SpellFloppyItem whose kind is null does not count as a floppy disk, although
        // floppyKindOf still accepts it and returns null.
        return stack.getItem() instanceof SpellFloppyItem f && f.getKind() != null;
    }

    public static FloppyKind floppyKindOf(ItemStack stack) {
        if (stack.getItem() instanceof SpellFloppyItem f) return f.getKind();
        return null;
    }

    /** 剑、工具、三叉戟、弓、弩、重锤、分级物品及技能武器可作为刻印底材。 */
    public static boolean isCombinableBase(ItemStack stack) {
        Item item = stack.getItem();
        // Passing any one instanceof check is enough to make the stack a valid base.
        return item instanceof SwordItem
                || item instanceof DiggerItem
                || item instanceof TridentItem
                || item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof MaceItem
                || item instanceof TieredItem
                || item instanceof SkillWeaponItem;
    }

    public static boolean hasImprint(ItemStack stack, FloppyKind kind) {
        // kind must not be null. Matching is by marker string, so strings in the list that no kind
        // uses are simply never matched.
        return markers(stack).contains(kind.marker());
    }

    public static List<String> markers(ItemStack stack) {
        List<String> list = stack.getOrDefault(ModDataComponents.FLOPPY_IMPRINTS.get(), List.of());
        // Always returns an unmodifiable list, empty when the component is missing, so callers
        // cannot change the stack's data through it.
        return list.isEmpty() ? List.of() : List.copyOf(list);
    }

    /** 若尚未刻入则写入并返回 true。 */
    public static boolean addImprint(ItemStack stack, FloppyKind kind) {
        List<String> cur = stack.getOrDefault(ModDataComponents.FLOPPY_IMPRINTS.get(), List.of());
        if (cur.contains(kind.marker())) return false;
        // The stored list is copied, extended and written back as a new unmodifiable list, so the
        // component value is replaced rather than mutated. Markers keep insertion order:
        // [electric] plus SUPPORT gives [electric, support].
        List<String> next = new ArrayList<>(cur);
        next.add(kind.marker());
        stack.set(ModDataComponents.FLOPPY_IMPRINTS.get(), List.copyOf(next));
        return true;
    }
}
