/*
 * Declares the items of the "reverse_mc" namespace as static DeferredItem fields on one
 * DeferredRegister.Items. Each field goes through registerItem, which hands over a name and a
 * supplier, so no item constructor runs when the class loads; each runs only when the register
 * creates its entry. Armor pieces receive material holders from ModArmorMaterials. Spawn eggs call
 * ModEntities getters inside their suppliers, which defers those lookups to the same moment.
 * Because static fields initialise in declaration order, ITEMS must stay above every field that
 * calls registerItem, or it would still be null at that point.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.entity.ModEntities;

import java.util.function.Supplier;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

// 物品注册类，用于注册所有自定义物品，包括魔法手提箱等
public class ModItems {
    // 创建物品的延迟注册器
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("reverse_mc");

    // 注册魔法手提箱物品
    public static final DeferredItem<MagicSuitcaseItem> SUITCASE = registerItem("suitcase",
            () -> new MagicSuitcaseItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.COMMON).fireResistant()
            ));

    // 注册自定义Hat物品
    public static final DeferredItem<HatItem> HAT = registerItem("hat",
            () -> new HatItem(ModArmorMaterials.HAT_MATERIAL, ArmorItem.Type.HELMET,
                    new Item.Properties().durability(500)));

    // 注册平衡伞物品
    public static final DeferredItem<EquilibriumUmbrellaItem> EQUILIBRIUM_UMBRELLA = registerItem("equilibrium_umbrella",
            EquilibriumUmbrellaItem::new);

    // 注册霍夫曼结
    public static final DeferredItem<HoffmannKnotItem> HOFFMANN_KNOT = registerItem("hoffmann_knot", HoffmannKnotItem::new);

    // 注册发光计时表
    public static final DeferredItem<LuminousChronometerItem> LUMINOUS_CHRONOMETER = registerItem("luminous_chronometer", LuminousChronometerItem::new);

    // 注册反向核素R
    public static final DeferredItem<AsymmetricNuclideRItem> ASYMMETRIC_NUCLIDE_R = registerItem("asymmetric_nuclide_r", AsymmetricNuclideRItem::new);

    // 注册苹果物品
    public static final DeferredItem<AppleItem> APPLE = registerItem("apple", AppleItem::new);

    // 注册能量转化器
    public static final DeferredItem<Item> TRANSMUTATOR = registerItem("transmutator",
            () -> new Item(new Item.Properties().rarity(Rarity.COMMON)));

    // 注册必要协调器
    public static final DeferredItem<Item> HARMONIZER = registerItem("harmonizer",
            () -> new Item(new Item.Properties().rarity(Rarity.COMMON)));

    // 注册自定义曼斯幼犬面具
    public static final DeferredItem<ManusVindictaeMaskItem> MANUS_VINDICTAE_MASK = registerItem("manus_vindictae_mask",
            () -> new ManusVindictaeMaskItem(ModArmorMaterials.MANUS_VINDICTAE_MASK_MATERIAL, ArmorItem.Type.HELMET,
                    new Item.Properties().durability(500).setNoRepair()));

    // 注册驯鹿角飞起子
    public static final DeferredItem<ElchgeweihItem> ELCHGEWEIH = registerItem("elchgeweih",
            () -> new ElchgeweihItem(ModArmorMaterials.ELCHGEWEIH_MATERIAL, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().durability(500)));

    // 注册曼斯幼犬复苏僵尸刷怪蛋
    public static final DeferredItem<ManusVindictaeSpawnEggItem> MANUS_VINDICTAE_ZOMBIE_SPAWN_EGG =
            registerItem("manus_vindictae_zombie_spawn_egg",
                    () -> new ManusVindictaeSpawnEggItem(new Item.Properties().stacksTo(64)));

    // 注册神秘幻象人刷怪蛋
    public static final DeferredItem<SpawnEggItem> MIRROR_DOPPELGANGER_SPAWN_EGG =
            registerItem("mirror_doppleganger_spawn_egg",
                    () -> new SpawnEggItem(ModEntities.MIRROR_DOPPELGANGER.get(),
                            0x2F6FE0, 0x8FE0FF,
                            new Item.Properties().stacksTo(64)));

    // 注册凤舞九天
    public static final DeferredItem<FlambergeItem> FLAMBERGE = registerItem("flamberge", FlambergeItem::new);

    // 注册翻盖手机
    public static final DeferredItem<DynTAC1973XItem> DYN_TAC_1973X = registerItem("dyn_tac_1973x", DynTAC1973XItem::new);

    // 注册 杖钩
    public static final DeferredItem<HandAdzItem> HAND_ADZ = registerItem("hand_adz", HandAdzItem::new);

    // 注册 矜恤之心（占位）
    public static final DeferredItem<Item> JUSTICE_HEART = registerItem("justice_heart",
            () -> new Item(new Item.Properties().stacksTo(1)));

    // 注册 法魂（占位）
    public static final DeferredItem<Item> LAW_SOUL = registerItem("law_soul",
            () -> new Item(new Item.Properties().stacksTo(1)));

    // 注册 审判之刃（占位）
    public static final DeferredItem<Item> TRIAL_BLADE = registerItem("trial_blade",
            () -> new Item(new Item.Properties().stacksTo(1)));

    // 魔法软盘系列
    public static final DeferredItem<SpellFloppyItem> BLANK_FLOPPY = registerItem("blank_floppy",
            () -> new SpellFloppyItem(null));
    /**
     * The four kinded floppies share SpellFloppyItem and differ only in the FloppyKind constant
     * passed in; BLANK_FLOPPY above passes null as its kind.
     */
    public static final DeferredItem<SpellFloppyItem> ELECTRIC_FLOPPY = registerItem("electric_floppy",
            () -> new SpellFloppyItem(FloppyKind.ELECTRIC));
    /**
     * Each supplier builds a new SpellFloppyItem when called, so the registry, not this field,
     * owns the single instance.
     */
    public static final DeferredItem<SpellFloppyItem> ABUNDANT_FLOPPY = registerItem("abundant_floppy",
            () -> new SpellFloppyItem(FloppyKind.ABUNDANT));
    public static final DeferredItem<SpellFloppyItem> SYNC_FLOPPY = registerItem("sync_floppy",
            () -> new SpellFloppyItem(FloppyKind.SYNC));
    public static final DeferredItem<SpellFloppyItem> SUPPORT_FLOPPY = registerItem("support_floppy",
            () -> new SpellFloppyItem(FloppyKind.SUPPORT));

    // RED38 - 轻量级直升机载具
    public static final DeferredItem<Red38Item> RED38 = registerItem("red38", Red38Item::new);

    // 注册卡班克鲁刷怪蛋
    public static final DeferredItem<SpawnEggItem> KABANKELU_SPAWN_EGG =
            registerItem("kabankelu_spawn_egg",
                    () -> new SpawnEggItem(ModEntities.KABANKELU.get(),
                            0x1A1A1A, 0x808080,
                            new Item.Properties().stacksTo(64)));

    // 注册信者刷怪蛋
    public static final DeferredItem<SpawnEggItem> BELIEVER_SPAWN_EGG =
            registerItem("believer_spawn_egg",
                    () -> new SpawnEggItem(ModEntities.BELIEVER.get(),
                            0x0D0D0D, 0x707070,
                            new Item.Properties().stacksTo(64)));

    // 注册尘土
    public static final DeferredItem<DustItem> DUST = registerItem("dust", DustItem::new);

    // 注册判圣牙
    public static final DeferredItem<SharpodontyItem> SHARPODONTY = registerItem("sharpodonty", SharpodontyItem::new);

    // 注册持明的槌矛
    public static final DeferredItem<HammerItem> HAMMER = registerItem("hammer", HammerItem::new);

    // 注册雨师召唤手册
    public static final DeferredItem<RainstormHandbookItem> RAINSTORM_HANDBOOK = registerItem("rainstorm_handbook", RainstormHandbookItem::new);

    // 通用物品注册方法
    public static <T extends Item> DeferredItem<T> registerItem(String name, Supplier<T> itemSupplier) {
        // The supplier is stored, not called; the returned DeferredItem is bound to the id
        // reverse_mc:name and resolves only after item registration has run, so get() before then
        // fails. Names must be unique within ITEMS, because registering the same name twice
        // throws. Because T is carried through, SUITCASE, for example, is typed
        // DeferredItem<MagicSuitcaseItem> and needs no cast.
        return ITEMS.register(name, itemSupplier);
    }
}
