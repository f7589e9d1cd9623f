// Stand-in for FML's loader: joins the mod to its host as the game would (buses, the mod's constructor, its @EventBusSubscriber classes, the registry and setup events), then runs a server (levels, ticks, players) and, with a client, the client's registration events.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import cn.lanvovik.reverse_mc.MagicSuitcaseMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ArmorStandRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class FMLLoader {
    private static final String MOD_PACKAGE = "cn/lanvovik/reverse_mc";
    private static final String SUBSCRIBER = "L" + EventBusSubscriber.class.getName().replace('.', '/') + ";";
    private static final Pattern DATA = Pattern.compile("data/([^/]+)/(dimension|dimension_type|damage_type)/(.+)\\.json");

    private static IEventBus modBus;
    private static ModContainer container;
    private static Dist dist;
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, RegisterSpawnPlacementsEvent.Placement<?>> SPAWN_PLACEMENTS = new LinkedHashMap<>();
    /** Vanilla chest loot tables the server loads (their contents are vanilla data, not at hand: they start empty). */
    private static final List<String> VANILLA_LOOT_TABLES = List.of("chests/simple_dungeon", "chests/village/village_plains_house",
            "chests/village/village_weaponsmith", "chests/village/village_toolsmith", "chests/village/village_temple");
    private static final Map<ResourceLocation, LootTable> LOOT_TABLES = new LinkedHashMap<>();
    /** What the server saved of each player who left (its NBT and its saved attachments), by UUID. */
    private static final Map<UUID, SavedPlayer> SAVED_PLAYERS = new LinkedHashMap<>();

    private record SavedPlayer(CompoundTag tag, Map<AttachmentType<?>, Object> attachments) {}
    private static final Map<Class<?>, Event> CLIENT_EVENTS = new LinkedHashMap<>();

    /** What each creative tab lists once BuildCreativeModeTabContentsEvent ran. */
    public static Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs() { return TABS; }

    /** The natural spawn placement (and rule) registered for each entity type through RegisterSpawnPlacementsEvent. */
    public static Map<EntityType<?>, RegisterSpawnPlacementsEvent.Placement<?>> spawnPlacements() { return SPAWN_PLACEMENTS; }

    /** The running server's loot tables by id, as LootTableLoadEvent left them. */
    public static Map<ResourceLocation, LootTable> lootTables() { return LOOT_TABLES; }

    /** A client registration event as the mod's listeners left it (what the client would keep), or null without a client. */
    @SuppressWarnings("unchecked")
    public static <E extends Event> E clientEvent(Class<E> type) { return (E) CLIENT_EVENTS.get(type); }

    // ---------------------------------------------------------------- the mod's start

    /** Loads the mod, once per process: buses, constructor, subscribers, registries and setup (and the client's events). */
    public static synchronized void load(boolean client) {
        if (modBus != null) return;
        dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        container = new ModContainer(MagicSuitcaseMod.MODID);
        ModList.get().add(MagicSuitcaseMod.MODID);
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (client) new Minecraft(427, 240);

        new MagicSuitcaseMod(modBus, container);
        try {
            for (String name : classpath(MOD_PACKAGE).keySet()) {
                if (name.endsWith(".class")) registerSubscriber(name);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }

        // Items (and the tabs showing them) last, so they can read entity types, armor materials, components and effects.
        List<Registry<?>> registries = new ArrayList<>();
        NeoForgeRegistries.ATTACHMENT_TYPES.key();
        for (Registry<?> r : BuiltInRegistries.REGISTRY) {
            if (r != BuiltInRegistries.ITEM && r != BuiltInRegistries.CREATIVE_MODE_TAB) registries.add(r);
        }
        registries.add(BuiltInRegistries.ITEM);
        registries.add(BuiltInRegistries.CREATIVE_MODE_TAB);
        for (Registry<?> r : registries) modBus.post(new RegisterEvent(r.key(), r));

        EntityAttributeCreationEvent attributes = modBus.post(new EntityAttributeCreationEvent());
        attributes.getAttributes().forEach(DefaultAttributes::put);
        SPAWN_PLACEMENTS.putAll(modBus.post(new RegisterSpawnPlacementsEvent()).getPlacements());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        buildCreativeTabs();
        if (client) loadClient();
    }

    /** Registers each static @SubscribeEvent method of an @EventBusSubscriber class on the bus its event belongs to. */
    @SuppressWarnings("unchecked")
    private static void registerSubscriber(String file) throws IOException {
        byte[] bytes;
        try (InputStream in = FMLLoader.class.getClassLoader().getResourceAsStream(file)) {
            bytes = in.readAllBytes();
        }
        // Subscribers are found by searching each class file's bytes for the annotation's
        // descriptor and loading the class without initializing it; the real loader takes them
        // from the annotation data it gathers while scanning the mod file.
        if (!new String(bytes, StandardCharsets.ISO_8859_1).contains(SUBSCRIBER)) return;
        Class<?> type;
        try {
            type = Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, FMLLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
        if (sub == null || !Arrays.asList(sub.value()).contains(dist)) return;
        if (!sub.modid().isEmpty() && !sub.modid().equals(container.getModId())) return;
        for (Method m : type.getDeclaredMethods()) {
            SubscribeEvent at = m.getAnnotation(SubscribeEvent.class);
            if (at == null) continue;
            Class<?>[] params = m.getParameterTypes();
            if (!Modifier.isStatic(m.getModifiers()) || params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalStateException("Not a static one-event @SubscribeEvent method: " + m);
            Class<Event> eventType = (Class<Event>) params[0];
            MethodHandle handle;
            try {
                m.setAccessible(true);
                handle = MethodHandles.lookup().unreflect(m);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            bus.addListener(at.priority(), at.receiveCanceled(), eventType, event -> invoke(handle, event));
        }
    }

    private static void invoke(MethodHandle handle, Event event) {
        try {
            handle.invoke(event);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    private static void buildCreativeTabs() {
        List<ResourceKey<CreativeModeTab>> keys = new ArrayList<>(List.of(CreativeModeTabs.BUILDING_BLOCKS, CreativeModeTabs.NATURAL_BLOCKS,
                CreativeModeTabs.FUNCTIONAL_BLOCKS, CreativeModeTabs.REDSTONE_BLOCKS, CreativeModeTabs.TOOLS_AND_UTILITIES,
                CreativeModeTabs.COMBAT, CreativeModeTabs.FOOD_AND_DRINKS, CreativeModeTabs.INGREDIENTS, CreativeModeTabs.SPAWN_EGGS,
                CreativeModeTabs.OP_BLOCKS));
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) keys.add(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id));
        for (ResourceKey<CreativeModeTab> key : keys) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(key);
            List<ItemStack> items = tab == null ? List.of() : tab.getDisplayItems(new CreativeModeTab.ItemDisplayParameters(true));
            // Each tab's event is posted once, at load; the game posts it again whenever it
            // rebuilds a tab's contents, as when feature flags or operator permissions change.
            TABS.put(key, modBus.post(new BuildCreativeModeTabContentsEvent(key, items)).getParentEntries());
        }
    }

    /** The client's registration events, kept as the mod's listeners left them (nothing is drawn). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void loadClient() {
        post(new FMLClientSetupEvent());
        post(new RegisterKeyMappingsEvent());
        EntityRenderersEvent.RegisterRenderers renderers = post(new EntityRenderersEvent.RegisterRenderers());
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        Map<EntityType<?>, EntityRenderer<?>> built = new LinkedHashMap<>();
        renderers.getEntityRenderers().forEach((type, provider) -> built.put(type, provider.create(context)));
        built.put(EntityType.ARMOR_STAND, new ArmorStandRenderer(context));
        Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = new LinkedHashMap<>();
        skins.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        skins.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        post(new EntityRenderersEvent.AddLayers(built, skins));
        post(new RegisterMenuScreensEvent());
        post(new RegisterParticleProvidersEvent());
        List<RegisterGuiLayersEvent.NamedLayer> vanilla = new ArrayList<>();
        for (ResourceLocation id : List.of(VanillaGuiLayers.CROSSHAIR, VanillaGuiLayers.HOTBAR, VanillaGuiLayers.AIR_LEVEL))
            vanilla.add(new RegisterGuiLayersEvent.NamedLayer(id, (graphics, delta) -> {}));
        post(new RegisterGuiLayersEvent(vanilla));
        post(new RegisterClientExtensionsEvent());
    }

    private static <E extends Event> E post(E event) {
        CLIENT_EVENTS.put(event.getClass(), modBus.post(event));
        return event;
    }

    // ---------------------------------------------------------------- the server

    /** Starts a server: its levels, damage types, server configs, commands; ServerStartedEvent. */
    /** A data run: GatherDataEvent for both sides; returns the providers the mod added (they are not run here). */
    public static List<net.minecraft.data.DataProvider> gatherData(Path output) {
        net.minecraft.data.DataGenerator generator = new net.minecraft.data.DataGenerator(output);
        modBus.post(new net.neoforged.neoforge.data.event.GatherDataEvent(generator, new net.neoforged.neoforge.common.data.ExistingFileHelper(),
                java.util.concurrent.CompletableFuture.completedFuture(new net.minecraft.core.RegistryAccess()), true, true));
        return generator.getProviders();
    }

    public static MinecraftServer startServer() {
        if (modBus == null) throw new IllegalStateException("The mod is not loaded");
        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        server.addLevel(new ServerLevel(server, Level.OVERWORLD, -64, 384));
        server.addLevel(new ServerLevel(server, Level.NETHER, 0, 256));
        server.addLevel(new ServerLevel(server, Level.END, 0, 256));
        try {
            Map<String, URL> data = classpath("data");
            Registry<DamageType> damageTypes = server.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
            server.overworld().damageSources(); // the vanilla damage types are in the registry from the start
            Enchantments.bootstrap(server.registryAccess().registryOrThrow(Registries.ENCHANTMENT));
            for (Map.Entry<String, URL> e : data.entrySet()) {
                Matcher m = DATA.matcher(e.getKey());
                if (!m.matches() || m.group(2).equals("dimension_type")) continue;
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(3));
                JsonObject json = json(e.getValue());
                if (m.group(2).equals("damage_type")) {
                    float exhaustion = json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F;
                    // Only message_id and exhaustion are read; the game's codec also reads
                    // scaling, effects and death message type, and it requires scaling.
                    damageTypes.register(id, new DamageType(json.get("message_id").getAsString(), exhaustion));
                    continue;
                }
                ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
                URL typeFile = data.get("data/" + type.getNamespace() + "/dimension_type/" + type.getPath() + ".json");
                JsonObject dimType = typeFile == null ? null : json(typeFile);
                // A dimension whose type file is not on the classpath falls back to -64 and 384;
                // the game looks the type up in its registry and fails to load on one it does not
                // know.
                int minY = dimType == null ? -64 : dimType.get("min_y").getAsInt();
                int height = dimType == null ? 384 : dimType.get("height").getAsInt();
                server.addLevel(new ServerLevel(server, ResourceKey.create(Registries.DIMENSION, id), minY, height));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the mod's data", e);
        }
        for (ModConfig config : container.getConfigs()) {
            if (config.getType() == ModConfig.Type.SERVER)
                config.getSpec().load(FMLPaths.GAMEDIR.get().resolve("serverconfig").resolve(config.getFileName()));
        }
        LOOT_TABLES.clear();
        for (String path : VANILLA_LOOT_TABLES) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
            LootTableLoadEvent event = NeoForge.EVENT_BUS.post(new LootTableLoadEvent(id, new LootTable()));
            LOOT_TABLES.put(id, event.isCanceled() ? new LootTable() : event.getTable());
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** A player joins the running server: placed in the player list and the overworld, then PlayerLoggedInEvent. With a client, it is also the local player (the first to join, with the connection) and in the client's tab list. */
    public static ServerPlayer join(String name) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld, profile);
        // The player stands on the exact centre of the spawn block; the game spreads new overworld
        // players around it by the spawnRadius rule.
        player.moveTo(overworld.getSharedSpawnPos().getX() + 0.5, overworld.getSharedSpawnPos().getY(), overworld.getSharedSpawnPos().getZ() + 0.5);
        // Saved players live only in this process's map, filled by leave; the game reads them from
        // the world's playerdata files, so they survive a restart there.
        SavedPlayer saved = SAVED_PLAYERS.remove(profile.getId());
        if (saved != null) { // a returning player gets back what was saved when it left (in the overworld)
            player.load(saved.tag());
            player.attachmentMap().putAll(saved.attachments());
        }
        server.getPlayerList().placeNewPlayer(player);
        overworld.addFreshEntity(player);
        Minecraft mc = dist == Dist.CLIENT ? Minecraft.getInstance() : null;
        if (mc != null && mc.player == null) {
            mc.level = new ClientLevel(overworld.dimension(), server.registryAccess());
            mc.player = new LocalPlayer(mc.level, profile);
            mc.player.setId(player.getId()); // the server sends its entity id: both sides name the player alike
            mc.player.moveTo(player.getX(), player.getY(), player.getZ());
            mc.level.addFreshEntity(mc.player);
            mc.setConnection(new ClientPacketListener());
        }
        if (mc != null) mc.getConnection().addPlayer(profile);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** A player leaves: PlayerLoggedOutEvent, then it is saved (NBT and the attachments that have a save codec) and taken out of the player list and its level. */
    public static void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();
        player.attachmentMap().forEach((type, value) -> { if (type.serializer() != null) attachments.put(type, value); });
        SAVED_PLAYERS.put(player.getUUID(), new SavedPlayer(player.saveWithoutId(new CompoundTag()), attachments));
        player.disconnect();
        player.server.getPlayerList().remove(player);
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /** A dead player respawns: a new player at the world spawn with the old one's copy-on-death attachments, PlayerEvent.Clone, and the old one replaced in the player list and its level. */
    public static ServerPlayer respawn(ServerPlayer old) {
        MinecraftServer server = old.server;
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld, old.getGameProfile());
        // The new player always goes to the world spawn; the game uses the player's bed or respawn
        // anchor when one is set and usable.
        player.moveTo(overworld.getSharedSpawnPos().getX() + 0.5, overworld.getSharedSpawnPos().getY(), overworld.getSharedSpawnPos().getZ() + 0.5);
        old.attachmentMap().forEach((type, value) -> { if (type.copyOnDeath()) player.attachmentMap().put(type, value); });
        player.setLastDeathLocation(old.getLastDeathLocation()); // kept through respawn, as the game does
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
        server.getPlayerList().remove(old);
        old.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        server.getPlayerList().placeNewPlayer(player);
        overworld.addFreshEntity(player);
        return player;
    }

    /**
     * One server tick: the work payload handlers queued, ServerTickEvent.Pre, each level between LevelTickEvent.Pre and
     * Post (its time, weather, entities and block entities only when the tick-rate manager is not frozen), each player
     * between PlayerTickEvent.Pre and Post, ServerTickEvent.Post; then, with a client, one client tick.
     */
    public static void tick() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        PayloadRegistrar.runQueuedWork();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
        server.tickServer();
        boolean runs = server.tickRateManager().runsNormally();
        List<ServerLevel> levels = new ArrayList<>();
        server.getAllLevels().forEach(levels::add);
        for (ServerLevel level : levels) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            if (runs) level.tick(() -> true);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        if (dist == Dist.CLIENT) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            // Here one client tick follows each server tick; in the game the client ticks on its
            // own thread and schedule, apart from the integrated server.
            Minecraft.getInstance().tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** Stops the running server: ServerStoppingEvent, then each level's saved data is written. */
    public static void stopServer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        // Only each level's saved data is written; the game's shutdown also saves players, chunks
        // and the level data.
        for (ServerLevel level : server.getAllLevels()) level.getDataStorage().save();
        ServerLifecycleHooks.handleServerStopped(server);
    }

    // ---------------------------------------------------------------- the classpath

    private static JsonObject json(URL url) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Every file under the folder in the classpath's folders and jars, by its path (first one wins). */
    private static Map<String, URL> classpath(String folder) throws IOException {
        Map<String, URL> found = new TreeMap<>();
        Enumeration<URL> roots = FMLLoader.class.getClassLoader().getResources(folder);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if (root.getProtocol().equals("file")) {
                Path dir;
                try {
                    dir = Path.of(root.toURI());
                } catch (java.net.URISyntaxException e) {
                    throw new IOException(e);
                }
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        String rel = dir.relativize(p).toString().replace(java.io.File.separatorChar, '/');
                        found.putIfAbsent(folder + "/" + rel, p.toUri().toURL());
                    }
                }
            } else if (root.getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) root.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    for (JarEntry entry : (Iterable<JarEntry>) jar.stream()::iterator) {
                        if (!entry.isDirectory() && entry.getName().startsWith(folder + "/"))
                            found.putIfAbsent(entry.getName(), new URL("jar:" + connection.getJarFileURL() + "!/" + entry.getName()));
                    }
                }
            }
        }
        return found;
    }
}
