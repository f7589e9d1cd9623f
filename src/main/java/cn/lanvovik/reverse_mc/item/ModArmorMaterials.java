package cn.lanvovik.reverse_mc.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

//盔甲材料注册类
public class ModArmorMaterials {
    // 创建盔甲材料的延迟注册器
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS = DeferredRegister.create(Registries.ARMOR_MATERIAL, "reverse_mc");

    // 注册自定义草帽盔甲材料
    // 装备音效：皮革护甲音效，修复材料：皮革
    // 提供护甲值5，盔甲韧性1.5，无击退抗性
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> HAT_MATERIAL = ARMOR_MATERIALS.register(
            "hat",
            () -> new ArmorMaterial(
                    new EnumMap<>(Map.of(ArmorItem.Type.HELMET, 5)),
                    15,
                    SoundEvents.ARMOR_EQUIP_LEATHER,
                    () -> Ingredient.of(Items.LEATHER),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("reverse_mc", "hat"))),
                    1.5F, 0.0F
            )
    );

    // 注册自定义曼斯面具材料
    // 装备音效：黄金护甲音效，无修复材料
    // 提供护甲值7，盔甲韧性2.0，无击退抗性
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MANUS_VINDICTAE_MASK_MATERIAL = ARMOR_MATERIALS.register(
            "manus_vindictae_mask",
            () -> new ArmorMaterial(
                    new EnumMap<>(Map.of(ArmorItem.Type.HELMET, 7)),
                    15,
                    SoundEvents.ARMOR_EQUIP_GOLD,
                    () -> Ingredient.EMPTY,
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("reverse_mc", "manus_vindictae_mask"))),
                    2.0F, 0.0F
            )
    );

    // 注册自定义驯鹿角材料
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ELCHGEWEIH_MATERIAL = ARMOR_MATERIALS.register(
            "elchgeweih",
            () -> new ArmorMaterial(
                    new EnumMap<>(Map.of(ArmorItem.Type.CHESTPLATE, 5)),
                    15,
                    SoundEvents.ARMOR_EQUIP_LEATHER,
                    () -> Ingredient.EMPTY,
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("reverse_mc", "elchgeweih"))),
                    1.0F, 0.0F
            )
    );
}
