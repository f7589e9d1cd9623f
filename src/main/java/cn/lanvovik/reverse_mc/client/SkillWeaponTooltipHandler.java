package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.item.AppleItem;
import cn.lanvovik.reverse_mc.item.DynTAC1973XItem;
import cn.lanvovik.reverse_mc.item.FlambergeItem;
import cn.lanvovik.reverse_mc.item.HandAdzItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * 客户端 Tooltip 美化拦截器。
 * 修改第一行（物品名称/Name）的颜色，并追加描述与技能说明。
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public final class SkillWeaponTooltipHandler {

    /** 金色 #ffd700 */
    private static final Style GOLD = Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700));
    private static final String DIVIDER_CHARS = "────────────────────";

    private SkillWeaponTooltipHandler() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();

        if (stack.getItem() instanceof FlambergeItem) {
            handleFlamberge(event);
        } else if (stack.getItem() instanceof DynTAC1973XItem) {
            handleDynTAC(event);
        } else if (stack.getItem() instanceof AppleItem) {
            handleApple(event);
        } else if (stack.getItem() instanceof HandAdzItem) {
            handleHandAdz(event);
        }
    }

    private static void handleFlamberge(ItemTooltipEvent event) {
        List<Component> tip = event.getToolTip();

        // 美化第一行：将原版 Name 替换为红色版
        if (!tip.isEmpty()) {
            // The name comes from the item's description id rather than the stack's display name,
            // so the line shows the base translated name in red. The isEmpty guard is needed
            // because set(0) on an empty list would throw.
            tip.set(0, Component.translatable(event.getItemStack().getDescriptionId())
                    .withStyle(ChatFormatting.RED));
        }

        List<Component> custom = new ArrayList<>();
        // The flags are read each time the tooltip is rebuilt, so pressing or releasing Shift
        // switches between the two variants while the tooltip is shown.
        if (event.getFlags().hasShiftDown()) {
            custom.add(skillLine("被动", "：手持时自身的攻击力提升5%"));
            custom.add(Component.literal("自身生命百分比高于攻击对象则自身攻击力提升15%")
                    .withStyle(ChatFormatting.DARK_GRAY));
            custom.add(Component.literal("自身生命百分比高于攻击对象则可以汲取攻击对象的血量，每次汲取的血量为15%")
                    .withStyle(ChatFormatting.DARK_GRAY));
            custom.add(skillLine("一技能", "：向目标突刺一段距离并造成伤害，接着连砍两道造成伤害（此伤害受自身攻击力影响）"));
            custom.add(skillLine("二技能", "：群体治疗，使法阵内对使用者没有敌意的生物全体回复使用者最大生命值的50%，同时回复所有饱食度；若使用者生命低于50%，则额外回复30%的生命值"));
            custom.add(skillLine("三技能", "：释放时清除自身负面buff，向目标突刺并进行三次斩击，斩击后向目标进行喷火，喷火时会持续回复些许生命值"));
        } else {
            custom.add(Component.literal("如火焰般燃烧的刀刃，鲜少有人敢于直视它的锋芒。反抗者也许会存在，在余下的灰烬被扫清之前")
                    .withStyle(GOLD));
            custom.add(Component.literal("按shift查看技能描述")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // Math.min keeps the insert index valid. With a 3-line tooltip the lines go in at index 1,
        // ahead of any existing lines after the name; with an empty list they go in at index 0.
        tip.addAll(Math.min(1, tip.size()), custom);
    }

    private static void handleDynTAC(ItemTooltipEvent event) {
        List<Component> tip = event.getToolTip();

        // 美化第一行：将原版 Name 替换为黄色版
        if (!tip.isEmpty()) {
            tip.set(0, Component.translatable(event.getItemStack().getDescriptionId())
                    .withStyle(ChatFormatting.YELLOW));
        }

        if (event.getFlags().hasShiftDown()) {
            List<Component> main = new ArrayList<>();
            main.add(skillLine("被动", "：每10秒自动获得1点激情值"));

            // skillLine returns a MutableComponent, so extra coloured segments can be appended
            // onto the same tooltip line. The blue keyword matches the blue heading of its
            // explanation further down.
            MutableComponent s1 = skillLine("一技能",
                    "：摆好姿势向目标进行飞踢造成雷电伤害随后在空中旋转一圈后下踢造成雷电伤害（此伤害受自身攻击力影响）；被击中的敌人会受到");
            s1.append(Component.literal("麻痹").withStyle(ChatFormatting.BLUE));
            s1.append(Component.literal("效果").withStyle(ChatFormatting.DARK_GRAY));
            main.add(s1);

            MutableComponent s2 = skillLine("二技能", "：使用者获得");
            s2.append(Component.literal("除厄").withStyle(ChatFormatting.BLUE));
            s2.append(Component.literal("效果，持续30秒").withStyle(ChatFormatting.DARK_GRAY));
            main.add(s2);

            main.add(skillLine("三技能", "：暂未制作"));

            // Unlike the Flamberge handler, these lines are appended to the end of the existing
            // tooltip rather than placed directly after the name.
            for (Component line : main) tip.add(line);
            // The dashed line separates the skill lines from the effect glossary, which lists each
            // blue keyword followed by its grey description.
            tip.add(Component.literal("────────────────────").withStyle(ChatFormatting.DARK_GRAY));

            tip.add(Component.literal("麻痹").withStyle(ChatFormatting.BLUE));
            tip.add(Component.literal("期间敌人会间歇性承受雷电伤害，发作瞬间无法移动、无法攻击，强力限制敌方行动")
                    .withStyle(ChatFormatting.DARK_GRAY));
            tip.add(Component.literal("除厄").withStyle(ChatFormatting.BLUE));
            tip.add(Component.literal("自身造成伤害提升25%，受到伤害降低25%")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            tip.add(Component.literal("划时代的通讯工具，亦是经济腾飞伊始，身份的象征；受访者亲戚赠送的珍贵生日礼，尽管笨重却可将亲人朋友的问候与寒暄随时携带；如今，“大砖头”是独属于一位密友的栖息地，唯独受访者掌握着拜访的密钥")
                    .withStyle(GOLD));
            tip.add(Component.literal("按shift查看技能描述")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    private static void handleApple(ItemTooltipEvent event) {
        List<Component> tip = event.getToolTip();

        // 美化第一行：将原版 Name 替换为红色版
        if (!tip.isEmpty()) {
            tip.set(0, Component.translatable(event.getItemStack().getDescriptionId())
                    .withStyle(ChatFormatting.RED));
        }

        if (event.getFlags().hasShiftDown()) {
            // In the Shift view, the Apple handler adds skill lines only, with no passive line and
            // no glossary.
            tip.add(skillLine("一技能",
                    "：APPLe先生向前上方移动并释放光束造成三段伤害（此伤害受自身攻击力影响）"));
            tip.add(skillLine("二技能",
                    "：APPLe先生向前方发射光束造成两段伤害，可穿透生物（此伤害受自身攻击力影响）；同时回复玩家最大生命值的20%"));
            tip.add(skillLine("三技能",
                    "：APPLe先生聚集三角体移动至目标头顶后放大砸下，砸下后爆炸，共造成两段伤害（此伤害受自身攻击力影响）；释放时目标和以目标为中心3×3的生物无法移动；同时回复玩家最大生命值的50%"));
        } else {
            tip.add(Component.literal("意识唤醒者艺术品，展出于20世纪60年代，参展时长不详。诞生自1月4日冬。参展于大不列颠及北爱尔兰联合王国林肯郡")
                    .withStyle(GOLD));
            tip.add(Component.literal("右键可放下APPLe，潜行加右键可以获得隐身和夜视")
                    .withStyle(GOLD));
            tip.add(Component.literal("按shift查看技能描述")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    private static void handleHandAdz(ItemTooltipEvent event) {
        List<Component> tip = event.getToolTip();

        // 美化第一行：将原版 Name 替换为白色版
        if (!tip.isEmpty()) {
            tip.set(0, Component.translatable(event.getItemStack().getDescriptionId())
                    .withStyle(ChatFormatting.WHITE));
        }

        if (event.getFlags().hasShiftDown()) {
            tip.add(skillLine("被动",
                    "：手持时自身的攻击力提升5%，攻击命中目标会施加虚弱效果"));
            tip.add(skillLine("一技能",
                    "：向目标发射一发银弹造成一段可穿透伤害（此伤害受自身攻击力影响），命中目标时若目标的当前生命值高于50%则额外造成自身攻击力的50%伤害。"));
            tip.add(skillLine("二技能",
                    "：抬起手斧旋转攻击（此伤害受自身攻击力影响），命中目标时若目标的当前生命值低于50%则额外造成自身攻击力的50%伤害。"));
            tip.add(skillLine("三技能",
                    "：拖动斧头朝目标跑去抡了两斧子后跳起发射一发银弹，共造成三段伤害（此伤害受自身攻击力影响），并且回复本次造成伤害的50%生命"));
        } else {
            tip.add(Component.literal("造型奇异的斧头，或者说斧头与枪支的合并体。抬起它来瞄准，需要相当的力气与技巧。上手门槛高，并不是任何人都能使用的武器。")
                    .withStyle(GOLD));
            tip.add(Component.literal("虽然怎么看这都不是一柄手斧，但受访者依然坚持称呼它为\"手斧\"。")
                    .withStyle(GOLD));
            tip.add(Component.literal("按shift查看技能描述")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Builds one line as a gold label with the grey text added as a sibling. The sibling sets its
     * own colour, so it does not inherit the gold.
     */
    private static MutableComponent skillLine(String label, String text) {
        return Component.literal(label).withStyle(GOLD)
                .append(Component.literal(text).withStyle(ChatFormatting.DARK_GRAY));
    }
}
