package cn.lanvovik.reverse_mc.item;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;

/**
 * 草帽：头盔栏位的护甲。
 * 佩戴效果由 ModEvents 每 tick 检查头盔栏或 Curios 头饰栏后调用 {@link HatEffects#applyEffects}；
 * Curios 存在时由 HatCuriosHelper 注册为头饰，右键装备交给 Curios 处理。
 */
public class HatItem extends ArmorItem {

    /**
     * Adds nothing to ArmorItem. The worn effects are applied from outside this class.
     */
    public HatItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
    }
}
