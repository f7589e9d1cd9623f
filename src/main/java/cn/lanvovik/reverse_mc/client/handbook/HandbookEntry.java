/*
 * Builds the handbook's list of entries by merging entries written in JSON resource files with
 * entries generated from this mod's registered items, blocks and mob effects. all() is the single
 * entry point: it calls loadJsonEntries() and autoAnalyzeRegistry(), lets JSON entries win on
 * duplicate ids, sorts the result, and caches it in a static field for every later call.
 * parseEntry() and the str/strList helpers turn JSON objects into entries with defaults filled in.
 * The instance methods matches(), asItem(), asBlock() and asEffect() serve callers that filter
 * entries by a search string or resolve an entry's id back to a registry object.
 */
package cn.lanvovik.reverse_mc.client.handbook;

import cn.lanvovik.reverse_mc.item.SkillWeaponItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.Block;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 《暴雨手册》的条目模型与加载器。
 *
 * <p>条目来源两路合并：
 * <ol>
 *   <li><b>手写 JSON</b>：{@code assets/reverse_mc/rainstorm_handbook/entries/*.json}。</li>
 *   <li><b>自动收录</b>：遍历本命名空间注册表中手写未覆盖的其余条目（物品、方块、自定义效果），
 *       按物品类别自动归类，名称取自翻译键，并生成默认的说明文案。</li>
 * </ol>
 */
public final class HandbookEntry {

    private static final Logger LOGGER = LoggerFactory.getLogger("ReverseMC/Handbook");

    public final String id;        // ResourceLocation 字符串，如 reverse_mc:electric_floppy
    public final String type;      // floppy / weapon / equipment / material / effect / weather / spawn_egg / block
    public final String name;      // 显示名
    public final String icon;      // 物品/方块图标的 ResourceLocation
    public final String previewType; // item / block / icon
    public final String description;
    public final String usage;
    public final String obtain;
    public final List<String> recipes; // 配方简述
    public final List<String> tags;    // 标签
    public final List<String> related; // 关联条目 id

    /**
     * Only the three list fields are normalised: a null list becomes an empty immutable list. Any
     * string argument may still be null, for example icon when the JSON omits it.
     */
    public HandbookEntry(String id, String type, String name, String icon, String previewType,
                         String description, String usage, String obtain,
                         List<String> recipes, List<String> tags, List<String> related) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.previewType = previewType;
        this.description = description;
        this.usage = usage;
        this.obtain = obtain;
        this.recipes = recipes == null ? List.of() : recipes;
        this.tags = tags == null ? List.of() : tags;
        this.related = related == null ? List.of() : related;
    }

    /**
     * Null until the first all() call and then never reset. Whatever that first call produced,
     * including a list without JSON entries when resources were unavailable, is returned from then
     * on.
     */
    private static List<HandbookEntry> ALL = null;

    /** 加载并合并全部条目（手写优先，自动收录为补充），按类别与分类内顺序排序。 */
    public static synchronized List<HandbookEntry> all() {
        // The synchronized modifier makes the null check and the build run as one step, so
        // concurrent first callers cannot both build the list.
        if (ALL != null) return ALL;
        // 以 id 去重，手写优先
        Map<String, HandbookEntry> byId = new LinkedHashMap<>();
        for (HandbookEntry e : loadJsonEntries()) {
            // put rather than putIfAbsent, so when the same id appears twice across JSON entries,
            // the one read last is kept. File order comes from a HashMap, so which file is read
            // last is not fixed.
            byId.put(e.id, e);
        }
        // Auto entries arrive as items, then blocks, then effects. With putIfAbsent, an item and a
        // block that share an id keep the item entry.
        for (HandbookEntry e : autoAnalyzeRegistry()) {
            // 仅当手写未覆盖该 id 时才用自动收录补齐
            byId.putIfAbsent(e.id, e);
        }
        // The LinkedHashMap insertion order is discarded here, because the sort below fully
        // determines the final order.
        List<HandbookEntry> list = new ArrayList<>(byId.values());
        // 排序：先按类别优先级，再按分类内顺序，最后按 id
        list.sort(Comparator.comparing((HandbookEntry e1) -> typeOrder(e1.type))
                .thenComparingInt(HandbookEntry::categoryEntryOrder)
                .thenComparing(e -> e.id));
        ALL = list;
        return ALL;
    }

    /** 类别排序优先级。 */
    private static int typeOrder(String type) {
        // Example: reverse_mc:hat of type equipment gets 0 and reverse_mc:sampler of type block
        // gets 5, so every equipment entry precedes every block entry. Unknown types get 8 and
        // sort last.
        return switch (type) {
            case "equipment" -> 0;
            case "weapon" -> 1;
            case "floppy" -> 2;
            case "material" -> 3;
            case "spawn_egg" -> 4;
            case "block" -> 5;
            case "effect" -> 6;
            case "weather" -> 7;
            default -> 8;
        };
    }

    /** 各分类内条目的出现顺序。 */
    private static final Map<String, List<String>> CATEGORY_ORDER = Map.of(
            "equipment", List.of("rainstorm_handbook", "suitcase", "hat", "manus_vindictae_mask",
                    "elchgeweih", "hoffmann_knot", "luminous_chronometer", "equilibrium_umbrella", "hammer", "red38"),
            "floppy", List.of("blank_floppy", "electric_floppy", "sync_floppy", "support_floppy", "abundant_floppy"),
            "material", List.of("dust", "sharpodonty", "harmonizer", "transmutator", "justice_heart",
                    "law_soul", "trial_blade", "asymmetric_nuclide_r"),
            "block", List.of("meteorological_pigeon", "weather_dove_base", "sampler",
                    "floppy_disk_printing_stand", "radio", "afflatus_shard"),
            "effect", List.of("the_storm_syndrome", "shield", "paralysis", "chu_e", "qili")
    );

    /**
     * Returns the entry's position in CATEGORY_ORDER for its type, compared by id path only.
     * Example: reverse_mc:hat of type equipment yields index 2. Types with no list, such as
     * weapon, and paths missing from the list yield Integer.MAX_VALUE, so those entries fall back
     * to id order.
     */
    private static int categoryEntryOrder(HandbookEntry e) {
        List<String> order = CATEGORY_ORDER.get(e.type);
        if (order == null) return Integer.MAX_VALUE;
        // If the id cannot be parsed as a ResourceLocation, the whole id string is looked up
        // instead of its path.
        int i = order.indexOf(ResourceLocation.tryParse(e.id) == null ? e.id
                : ResourceLocation.tryParse(e.id).getPath());
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    // ---------- JSON ----------

    private static List<HandbookEntry> loadJsonEntries() {
        List<HandbookEntry> out = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        // Without a client instance or resource manager no JSON is read, and all() is built from
        // registry entries alone.
        if (mc == null || mc.getResourceManager() == null) return out;

        // 用资源管理器列出目录下全部手写条目 JSON；
        // 已知文件中未被列出的，再逐个直接取值补上。
        Map<net.minecraft.resources.ResourceLocation, net.minecraft.server.packs.resources.Resource> found = new java.util.HashMap<>();
        try {
            // Listing can fail or miss files. A failure is logged and the fixed file names below
            // are tried one by one.
            Map<net.minecraft.resources.ResourceLocation, net.minecraft.server.packs.resources.Resource> all =
                    mc.getResourceManager().listResources("rainstorm_handbook/entries",
                            p -> p.getPath().contains("rainstorm_handbook/entries/") && p.getPath().endsWith(".json"));
            if (all != null) {
                found.putAll(all);
            }
        } catch (Exception e) {
            LOGGER.warn("[rainstorm_handbook] listResources 枚举失败，改用逐个取值", e);
        }
        String[] knownFiles = {"items.json", "blocks.json", "effects.json", "weathers.json"};
        for (String f : knownFiles) {
            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "reverse_mc", "rainstorm_handbook/entries/" + f);
            // Only names not already found by listing are fetched again, so a file is never read
            // twice. A lookup exception is swallowed, and that file is skipped.
            if (!found.containsKey(rl)) {
                try {
                    var r = mc.getResourceManager().getResource(rl);
                    r.ifPresent(res -> found.put(rl, res));
                } catch (Exception ignore) { }
            }
        }
        if (found.isEmpty()) {
            // Logs the lookup state of the known files to help locate misplaced resources. Loading
            // continues with no JSON entries.
            LOGGER.warn("[rainstorm_handbook] 一个手记条目文件都没找到！应位于 assets/reverse_mc/rainstorm_handbook/entries/ 下（当前位置：{}）", catalogResources());
        }
        LOGGER.info("[rainstorm_handbook] 发现 {} 个条目文件", found.size());
        for (var ent : found.entrySet()) {
            int before = out.size();
            // try-with-resources closes the stream even when parsing throws, and the reader
            // decodes the file as UTF-8 whatever the platform default is.
            try (InputStreamReader reader = new InputStreamReader(ent.getValue().open(), StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(reader);
                // A file may hold an array of entry objects or a single object. Elements that are
                // not usable objects are dropped one by one without failing the rest of the file.
                if (root.isJsonArray()) {
                    for (JsonElement el : root.getAsJsonArray()) {
                        HandbookEntry e = parseEntry(el);
                        if (e != null) out.add(e);
                    }
                } else {
                    HandbookEntry e = parseEntry(root);
                    if (e != null) out.add(e);
                }
            } catch (JsonSyntaxException je) {
                LOGGER.warn("[rainstorm_handbook] JSON 语法损坏，已跳过：{}", ent.getKey(), je);
            } catch (Exception e) {
                LOGGER.warn("[rainstorm_handbook] 读取条目文件失败，已跳过：{}", ent.getKey(), e);
            }
            // This also fires after a failure caught above, because the count did not grow.
            if (out.size() == before) {
                LOGGER.warn("[rainstorm_handbook] 文件未产出任何条目：{}", ent.getKey());
            }
        }
        // 统计手写条目总数，便于排查是否有缺失
        LOGGER.info("[rainstorm_handbook] 手写条目合计 {} 条（应 ≈ 42 条）", out.size());
        return out;
    }

    /** 排查用：已知条目文件的资源状态。 */
    private static String catalogResources() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.getResourceManager() == null) return "无资源管理器";
            java.util.ArrayList<String> list = new java.util.ArrayList<>();
            for (String f : new String[]{"reverse_mc/rainstorm_handbook/entries/items.json",
                    "reverse_mc/rainstorm_handbook/entries/blocks.json", "reverse_mc/rainstorm_handbook/entries/effects.json"}) {
                // Each path is parsed as written, and the result only reports OK or missing for
                // the resource found under that parse.
                var rl = net.minecraft.resources.ResourceLocation.tryParse(f);
                if (rl != null && mc.getResourceManager().getResource(rl).isPresent()) list.add(f + "=OK");
                else list.add(f + "=缺失");
            }
            return String.join(", ", list);
        } catch (Exception e) {
            return "排障失败：" + e;
        }
    }

    /**
     * Returns null instead of throwing for anything unusable: a non-object, a missing or empty id,
     * or any exception while building. Callers simply skip nulls.
     */
    private static HandbookEntry parseEntry(JsonElement el) {
        if (el == null || !el.isJsonObject()) return null;
        try {
            JsonObject o = el.getAsJsonObject();
            String id = str(o, "id");
            if (id == null || id.isEmpty()) return null;
            // A bare id gets this mod's namespace. Example: "electric_floppy" becomes
            // "reverse_mc:electric_floppy", so it matches the registry id of an auto entry and
            // replaces it in all().
            if (!id.contains(":")) id = "reverse_mc:" + id;
            String type = str(o, "type");
            // A missing type defaults to equipment, and the preview type is then chosen from the
            // final type. Example: type effect with no preview_type gets "icon".
            if (type == null) type = "equipment";
            String preview = str(o, "preview_type");
            if (preview == null) preview = switch (type) {
                case "block" -> "block";
                case "effect" -> "icon";
                default -> "item";
            };
            // A missing name falls back to the full id, and the three text fields fall back to
            // empty strings, so only icon can be null in a parsed entry.
            return new HandbookEntry(
                    id, type,
                    str(o, "name") == null ? id : str(o, "name"),
                    str(o, "icon"),
                    preview,
                    str(o, "description") == null ? "" : str(o, "description"),
                    str(o, "usage") == null ? "" : str(o, "usage"),
                    str(o, "obtain") == null ? "" : str(o, "obtain"),
                    strList(o, "recipes"),
                    strList(o, "tags"),
                    strList(o, "related")
            );
        } catch (Exception e) {
            return null;
        }
    }

    // ---------- 自动收录 ----------

    /** 自动收录条目：为本命名空间的注册物品/方块/状态效果生成基础条目。 */
    private static List<HandbookEntry> autoAnalyzeRegistry() {
        List<HandbookEntry> out = new ArrayList<>();

        // 物品 / 方块：按类别自动归类，名称取自翻译键
        for (Item i : BuiltInRegistries.ITEM) {
            ResourceLocation loc = BuiltInRegistries.ITEM.getKey(i);
            if (loc == null || !"reverse_mc".equals(loc.getNamespace())) continue;
            // This path is excluded from both the item and the block loop, so it gets no entry of
            // either kind.
            if ("placed_suitcase".equals(loc.getPath())) continue;
            out.add(autoItemEntry(loc.toString(), i));
        }
        for (Block b : BuiltInRegistries.BLOCK) {
            ResourceLocation loc = BuiltInRegistries.BLOCK.getKey(b);
            if (loc == null || !"reverse_mc".equals(loc.getNamespace())) continue;
            if ("placed_suitcase".equals(loc.getPath())) continue;
            out.add(new HandbookEntry(
                    loc.toString(),
                    "block",
                    translatedName("block", loc),
                    loc.toString(),
                    "block",
                    "自动收录方块（暂无手写资料，待补齐）。",
                    "放置后可与它交互或继续收集。",
                    "创造模式物品栏可获取；具体途径请在游戏中探索。",
                    List.of(),
                    List.of("方块"),
                    List.of()
            ));
        }

        // 自定义状态效果
        out.addAll(autoEffectEntries());

        return out;
    }

    /** 根据物品类别生成自动收录的物品条目。 */
    private static HandbookEntry autoItemEntry(String id, Item item) {
        // tryParse only fails here for a malformed id. The raw id then serves as the name.
        ResourceLocation loc = ResourceLocation.tryParse(id);
        String name = loc == null ? id : translatedName("item", loc);
        String type;
        List<String> tags = new ArrayList<>();
        StringBuilder usage = new StringBuilder();
        // The order of checks decides the category. An item matching several classes takes the
        // first branch, so a SkillWeaponItem that is also a SwordItem is tagged as a skill weapon,
        // and a spawn egg is never treated as a block item.
        if (item instanceof SkillWeaponItem) {
            type = "weapon";
            tags.add("技能武器");
            usage.append("属于技能武器：持有后按「呼出轮盘」键选技、「使用技能」键释放技能，冷却可在技能调整界面配置。");
        } else if (item instanceof SpawnEggItem) {
            type = "spawn_egg";
            tags.add("刷怪蛋");
            usage.append("对地面右键生成对应生物（也可放入发射器使用）。");
        } else if (item instanceof SwordItem) {
            type = "weapon";
            tags.add("武器");
            usage.append("近战武器，左键攻击造成伤害。");
        } else if (item instanceof BlockItem) {
            type = "block";
            tags.add("方块物品");
            usage.append("手持右键放置为本模组方块。");
        } else {
            type = "material";
            tags.add("物品");
            usage.append("属于本模组收集物 / 材料之一，具体用途可右键在游戏中自行探究。");
        }
        return new HandbookEntry(
                id, type, name, id, "item",
                "自动收录条目（暂无手写资料，待补齐）。",
                usage.toString(),
                "创造模式物品栏可获取；具体途径请在游戏中探索。",
                List.of(), tags, List.of()
        );
    }

    /** 为本命名空间的状态效果自动生成条目，名称取自翻译键。 */
    private static List<HandbookEntry> autoEffectEntries() {
        List<HandbookEntry> out = new ArrayList<>();
        for (MobEffect effect : BuiltInRegistries.MOB_EFFECT) {
            ResourceLocation loc = BuiltInRegistries.MOB_EFFECT.getKey(effect);
            if (loc == null || !"reverse_mc".equals(loc.getNamespace())) continue;
            // Effect names use the effect.<namespace>.<path> key. An untranslated key comes back
            // unchanged from getString(), and the bare path is used instead.
            String trKey = "effect." + loc.getNamespace() + "." + loc.getPath();
            net.minecraft.network.chat.Component named = net.minecraft.network.chat.Component.translatable(trKey);
            String name = named.getString().equals(trKey) ? loc.getPath() : named.getString();
            // The beneficial flag chooses both the wording in the description and the first tag,
            // so searching a tag finds only effects of that kind.
            boolean benefit = effect.isBeneficial();
            out.add(new HandbookEntry(
                    loc.toString(),
                    "effect",
                    name,
                    "",
                    "icon",
                    "本模组自定义状态效果（自动收录）。类别：" + (benefit ? "增益" : "负面") + "。",
                    "由暴雨症候阶段、物品使用等施加；可饮用牛奶清除。",
                    "随对应来源自动获得。",
                    List.of(),
                    List.of(benefit ? "增益效果" : "负面效果", "状态效果"),
                    List.of()
            ));
        }
        return out;
    }

    /** 取物品/方块的本地化名称，翻译缺失时改试另一前缀，仍缺失则回退到完整 id。 */
    private static String translatedName(String keyPrefix, ResourceLocation loc) {
        // Example: for reverse_mc:hat the key item.reverse_mc.hat is tried first. If getString()
        // returns the key itself, meaning no translation exists, block.reverse_mc.hat is tried,
        // and if that also fails the result is "reverse_mc:hat".
        String key = keyPrefix + "." + loc.getNamespace() + "." + loc.getPath();
        net.minecraft.network.chat.Component c = net.minecraft.network.chat.Component.translatable(key);
        String s = c.getString();
        if (s.equals(key)) {
            // 回退：尝试另一前缀（物品与方块的翻译键可能混用）
            String other = ("item".equals(keyPrefix) ? "block" : "item") + "." + loc.getNamespace() + "." + loc.getPath();
            Component c2 = Component.translatable(other);
            String s2 = c2.getString();
            if (!s2.equals(other)) return s2;
            return loc.toString();
        }
        return s;
    }

    // ---------- 查询 / 工具 ----------

    /** 搜索：空格分隔、多词取交。 */
    public boolean matches(String query) {
        // A null or blank query matches every entry. Otherwise each word must appear in the id,
        // name, type or a tag, while description, usage and obtain are never searched.
        if (query == null || query.isBlank()) return true;
        // Splitting a query that starts with whitespace yields a leading empty string, which the
        // isEmpty check skips. Example: " Floppy weapon" gives the words "floppy" and "weapon",
        // and both must hit.
        String[] parts = query.toLowerCase().split("\\s+");
        for (String p : parts) {
            if (p.isEmpty()) continue;
            boolean hit = id.toLowerCase().contains(p)
                    || name.toLowerCase().contains(p)
                    || type.toLowerCase().contains(p)
                    || tags.stream().anyMatch(t -> t.toLowerCase().contains(p));
            if (!hit) return false;
        }
        return true;
    }

    /** 尝试解析为物品。 */
    public Optional<Item> asItem() {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // The containsKey check keeps an unknown id from resolving to the item registry's default
        // entry. The result is empty unless the id is really registered.
        if (rl != null && BuiltInRegistries.ITEM.containsKey(rl)) {
            return Optional.ofNullable(BuiltInRegistries.ITEM.get(rl));
        }
        return Optional.empty();
    }

    public Optional<Block> asBlock() {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // Uses the same check as asItem, against the block registry.
        if (rl != null && BuiltInRegistries.BLOCK.containsKey(rl)) {
            return Optional.ofNullable(BuiltInRegistries.BLOCK.get(rl));
        }
        return Optional.empty();
    }

    public Optional<MobEffect> asEffect() {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // An id that does not parse gives an empty result. Otherwise the effect registry lookup
        // result is wrapped as is.
        if (rl == null) return Optional.empty();
        return Optional.ofNullable(BuiltInRegistries.MOB_EFFECT.get(rl));
    }

    // ---------- JSON 小工具 ----------

    private static String str(JsonObject o, String key) {
        // Yields null for a missing key and for non-primitive values, including JSON null, objects
        // and arrays. Numbers and booleans come back as their string form.
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    /**
     * A missing or non-array value gives an empty immutable list. Non-primitive elements inside
     * the array are dropped rather than failing the entry.
     */
    private static List<String> strList(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonArray()) {
            JsonArray arr = o.get(key).getAsJsonArray();
            List<String> out = new ArrayList<>();
            for (JsonElement e : arr) {
                if (e.isJsonPrimitive()) out.add(e.getAsString());
            }
            return out;
        }
        return List.of();
    }
}
