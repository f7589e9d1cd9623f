/*
 * Wires up the mod's client side: NeoForge calls each subscribed method on the client bus. At
 * startup they register menu screens, entity and block entity renderers, extra render layers,
 * particle providers, payload handlers and an item arm-pose extension. During play, the tick,
 * scroll and movement events drive the skill-weapon controls. Incoming server payloads are handed
 * to client handler classes on the main thread through enqueueWork. The skill controls share state
 * through FlambergeClientState: the post-tick handler opens the wheel screen or sends a use-skill
 * request, while the pre-tick, scroll and movement handlers read whether a skill is active and
 * which entity is casting it, and hold back the local player's keys and movement only while that
 * player is the caster.
 */
package cn.lanvovik.reverse_mc.client;

import cn.lanvovik.reverse_mc.client.curios.HatCurioRenderer;
import cn.lanvovik.reverse_mc.client.flamberge.AppleSkillFX;
import cn.lanvovik.reverse_mc.client.flamberge.FlambergeClientState;
import cn.lanvovik.reverse_mc.client.flamberge.FlambergeGhostLayer;
import cn.lanvovik.reverse_mc.client.flamberge.FlambergeHintHandler;
import cn.lanvovik.reverse_mc.client.flamberge.FlambergeWheelScreen;
import cn.lanvovik.reverse_mc.client.particle.CustomStormRainParticle;
import cn.lanvovik.reverse_mc.client.particle.PigeonCollapseParticle;
import cn.lanvovik.reverse_mc.client.particle.PigeonRingParticle;
import cn.lanvovik.reverse_mc.client.particle.PigeonSpiralParticle;
import cn.lanvovik.reverse_mc.client.renderer.AppleEntityRenderer;
import cn.lanvovik.reverse_mc.client.renderer.BelieverRenderer;
import cn.lanvovik.reverse_mc.client.renderer.HatRenderLayer;
import cn.lanvovik.reverse_mc.client.renderer.KabankeluRenderer;
import cn.lanvovik.reverse_mc.client.renderer.ManusVindictaeZombieRenderer;
import cn.lanvovik.reverse_mc.client.renderer.MirrorDopplegangerRenderer;
import cn.lanvovik.reverse_mc.client.renderer.PlacedSuitcaseRenderer;
import cn.lanvovik.reverse_mc.client.renderer.RadioBlockEntityRenderer;
import cn.lanvovik.reverse_mc.client.renderer.Red38EntityRenderer;
import cn.lanvovik.reverse_mc.client.renderer.Red38MissileRenderer;
import cn.lanvovik.reverse_mc.client.renderer.WeatherDoveBaseRenderer;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.item.SkillWeaponItem;
import cn.lanvovik.reverse_mc.network.AppleSkillAnchorPayload;
import cn.lanvovik.reverse_mc.network.AppleTeleportFxPayload;
import cn.lanvovik.reverse_mc.network.CannotSleepPayload;
import cn.lanvovik.reverse_mc.network.FlambergeChargePayload;
import cn.lanvovik.reverse_mc.network.FlambergeChargeRequestPayload;
import cn.lanvovik.reverse_mc.network.FlambergeCooldownPayload;
import cn.lanvovik.reverse_mc.network.FlambergeHintPayload;
import cn.lanvovik.reverse_mc.network.FlambergeSkill2HealPayload;
import cn.lanvovik.reverse_mc.network.FlambergeSkillPayload;
import cn.lanvovik.reverse_mc.network.FlambergeUseSkillPayload;
import cn.lanvovik.reverse_mc.network.FloppyStrikePayload;
import cn.lanvovik.reverse_mc.network.HoffmannKnotAnimationPayload;
import cn.lanvovik.reverse_mc.network.MaskGlitchPayload;
import cn.lanvovik.reverse_mc.network.OpenBlacklistScreenPayload;
import cn.lanvovik.reverse_mc.network.OpenConfirmScreenPayload;
import cn.lanvovik.reverse_mc.network.PigeonZonesPayload;
import cn.lanvovik.reverse_mc.network.Red38ClientBridge;
import cn.lanvovik.reverse_mc.network.StormStatePayload;
import cn.lanvovik.reverse_mc.network.StructureFloatPayload;
import cn.lanvovik.reverse_mc.network.SuitcaseTransitionPayload;
import cn.lanvovik.reverse_mc.screen.FloppyPrintingScreen;
import cn.lanvovik.reverse_mc.screen.ModMenuTypes;
import cn.lanvovik.reverse_mc.screen.SuitcaseConfirmScreen;
import cn.lanvovik.reverse_mc.screen.SuitcaseScreen;
import cn.lanvovik.reverse_mc.storm.ModParticles;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.IArmPoseTransformer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 客户端事件处理。
 * <ul>
 *   <li>注册菜单 GUI 屏幕</li>
 *   <li>注册实体 / 方块实体渲染器、粒子、HUD 层与网络包处理</li>
 *   <li>雨伞手持自定义姿势</li>
 *   <li>拔刀技施放期间锁定输入</li>
 * </ul>
 */
@EventBusSubscriber(modid = "reverse_mc", value = Dist.CLIENT)
public class ModClientEvents {

    /**
     * Binds each menu type to a screen factory, so when a suitcase or floppy printing stand menu
     * is opened the client builds the matching screen from the menu, inventory and title it is
     * given.
     */
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.SUITCASE.get(),
                (menu, inventory, title) -> new SuitcaseScreen(menu, inventory, title));
        event.register(ModMenuTypes.FLOPPY_DISK_PRINTING_STAND.get(),
                (menu, inventory, title) -> new FloppyPrintingScreen(menu, inventory, title));
    }

    /**
     * Player skin renderers get both the hat layer and the ghost layer, while the armor stand
     * renderer gets only the hat layer; addLayer is declared on LivingEntityRenderer, hence the
     * instanceof checks before each call.
     */
    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // There is one renderer per skin model, so every model is visited; adding layers to just
        // one would leave players using the other model without the hat or ghost.
        for (net.minecraft.client.resources.PlayerSkin.Model skin : event.getSkins()) {
            EntityRenderer<? extends Player> skinRenderer = event.getSkin(skin);
            if (skinRenderer instanceof LivingEntityRenderer<?,?> livingRenderer) {
                addHatLayer(livingRenderer);
                addGhostLayer(livingRenderer);
            }
        }
        // A null result or a renderer that is not a LivingEntityRenderer fails the instanceof test
        // below and is silently skipped.
        EntityRenderer<?> armorStandRenderer = event.getRenderer(EntityType.ARMOR_STAND);
        if (armorStandRenderer instanceof LivingEntityRenderer<?,?>) {
            addHatLayer((LivingEntityRenderer<?,?>) armorStandRenderer);
        }
    }

    /**
     * 给玩家渲染器添加幽灵渲染层。
     */
    private static void addGhostLayer(LivingEntityRenderer<?,?> renderer) {
        // Layer 在复用的 PlayerModel 上操作，无法直接调用泛型方法，故使用原始类型
        @SuppressWarnings({"unchecked","rawtypes"})
        net.minecraft.client.renderer.entity.layers.RenderLayer layer =
                new FlambergeGhostLayer(renderer);
        // The raw-typed layer is appended to this renderer's own layer list, after any layers it
        // already holds.
        renderer.addLayer(layer);
    }

    /**
     * Only factories are registered here; the constructor references are called later by the game
     * with its renderer context, one renderer per entity type.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Red38 实体与导弹
        event.registerEntityRenderer(ModEntities.RED38.get(), Red38EntityRenderer::new);
        event.registerEntityRenderer(ModEntities.RED38_MISSILE.get(), Red38MissileRenderer::new);
        event.registerEntityRenderer(ModEntities.MANUS_VINDICTAE_ZOMBIE.get(), ManusVindictaeZombieRenderer::new);
        event.registerEntityRenderer(ModEntities.APPLE_ENTITY.get(), AppleEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.MIRROR_DOPPELGANGER.get(), MirrorDopplegangerRenderer::new);
        event.registerEntityRenderer(ModEntities.KABANKELU.get(), KabankeluRenderer::new);
        event.registerEntityRenderer(ModEntities.BELIEVER.get(), BelieverRenderer::new);

        // Block entity renderers are keyed by the block entity types held in ModBlockEntities,
        // each built through its constructor reference.
        event.registerBlockEntityRenderer(cn.lanvovik.reverse_mc.block.entity.ModBlockEntities.RADIO.get(), RadioBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(cn.lanvovik.reverse_mc.block.entity.ModBlockEntities.WEATHER_DOVE_BASE.get(), WeatherDoveBaseRenderer::new);
        event.registerBlockEntityRenderer(cn.lanvovik.reverse_mc.block.entity.ModBlockEntities.PLACED_SUITCASE.get(), PlacedSuitcaseRenderer::new);
    }

    /**
     * Shared by the player skin renderers and the armor stand renderer; it uses the same raw-typed
     * construction as the ghost layer, wrapping HatRenderLayer around the given renderer.
     */
    private static void addHatLayer(LivingEntityRenderer<?, ?> renderer) {
        // 使用原始类型以满足泛型要求
        @SuppressWarnings({"unchecked","rawtypes"})
        net.minecraft.client.renderer.entity.layers.RenderLayer layer = new HatRenderLayer(renderer);
        renderer.addLayer(layer);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Curios support is optional: HatCurioRenderer.register is called only when a mod with id
        // curios is loaded, so without it no curio renderer is set up for the hat item.
        if (ModList.get().isLoaded("curios")) {
            HatCurioRenderer.register(ModItems.HAT.get());
        }
    }

    /**
     * Each particle type gets a provider built from its sprite set; the spiral and collapse
     * providers are shared classes told apart only by the boolean, true for the black variant and
     * false for the white one.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // 黑色鸽子螺旋粒子
        event.registerSpriteSet(ModParticles.PIGEON_BLACK.get(),
                sprites -> new PigeonSpiralParticle.Provider(sprites, true));
        // 白色鸽子螺旋粒子
        event.registerSpriteSet(ModParticles.PIGEON_WHITE.get(),
                sprites -> new PigeonSpiralParticle.Provider(sprites, false));
        // 黑色鸽子消散粒子
        event.registerSpriteSet(ModParticles.PIGEON_BLACK_COLLAPSE.get(),
                sprites -> new PigeonCollapseParticle.Provider(sprites, true));
        // 白色鸽子消散粒子
        event.registerSpriteSet(ModParticles.PIGEON_WHITE_COLLAPSE.get(),
                sprites -> new PigeonCollapseParticle.Provider(sprites, false));
        // 天气降临的自定义雨粒子
        event.registerSpriteSet(ModParticles.CUSTOM_STORM_RAIN.get(), CustomStormRainParticle.Provider::new);
        // The ring provider, like the storm rain one, takes only the sprite set through its
        // constructor reference, with no colour flag.
        event.registerSpriteSet(ModParticles.PIGEON_RING.get(), PigeonRingParticle.Provider::new);
    }

    // ======================== HUD 层 ========================

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // 天气降临 HUD，绘制在 AIR_LEVEL 上方。
        event.registerAbove(VanillaGuiLayers.AIR_LEVEL,
                ResourceLocation.fromNamespaceAndPath("reverse_mc", "storm_hud"),
                cn.lanvovik.reverse_mc.client.StormClientHandler::renderStormHud);
        // 面具故障遮罩
        event.registerAbove(
                ResourceLocation.fromNamespaceAndPath("reverse_mc", "storm_hud"),
                ResourceLocation.fromNamespaceAndPath("reverse_mc", "mask_glitch"),
                cn.lanvovik.reverse_mc.client.MaskVisualHandler::render);
        // 天气降临弹出提示
        event.registerAbove(
                ResourceLocation.fromNamespaceAndPath("reverse_mc", "storm_hud"),
                ResourceLocation.fromNamespaceAndPath("reverse_mc", "storm_popup"),
                cn.lanvovik.reverse_mc.client.StormPopupHandler::render);
        // 拔刀技提示
        event.registerAbove(
                VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("reverse_mc", "flamberge_hint"),
                cn.lanvovik.reverse_mc.client.flamberge.FlambergeHintHandler::render);
        // 行李箱进出动画（最顶层）
        event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath("reverse_mc", "suitcase_transition_fx"),
                cn.lanvovik.reverse_mc.client.SuitcaseTransitionFx::render);


    }

    /**
     * Every handler below wraps its work in context.enqueueWork, so the calls into screens, the
     * level and the client handler classes run on the client main thread rather than on the
     * network thread that decoded the packet.
     */
    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string given here is attached to every payload registered through this
        // registrar.
        PayloadRegistrar registrar = event.registrar("1");

        // 绑定 Red38 客户端回调
        Red38ClientBridge.bind(
                Red38Effects::receive,
                Red38Controls::showKill);

        // Opens the suitcase confirm screen with the entity id, entity name and release flag from
        // the payload, replacing whatever screen is currently open.
        registrar.playToClient(
                OpenConfirmScreenPayload.TYPE,
                OpenConfirmScreenPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> Minecraft.getInstance().setScreen(
                            new SuitcaseConfirmScreen(payload.entityId(), payload.entityName(), payload.isRelease())
                    ));
                }
        );

        // Hoffmann Knot Animation
        registrar.playToClient(
                HoffmannKnotAnimationPayload.TYPE,
                HoffmannKnotAnimationPayload.STREAM_CODEC,
                (payload, context) -> {
                    // The work is queued first and the player and level are checked only when it
                    // runs, so a packet that arrives outside a world plays nothing.
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.player != null && mc.level != null) {
                            // Show item activation with the actual Hoffmann Knot
                            mc.gameRenderer.displayItemActivation(new net.minecraft.world.item.ItemStack(cn.lanvovik.reverse_mc.item.ModItems.HOFFMANN_KNOT.get()));

                            // Spawn totem particles tracking player
                            mc.particleEngine.createTrackingEmitter(mc.player, net.minecraft.core.particles.ParticleTypes.TOTEM_OF_UNDYING, 30);
                            // The totem sound plays only on this client, at the player's current
                            // position and in the player's sound source, with volume and pitch 1
                            // and the distance-delay flag off.
                            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(), net.minecraft.sounds.SoundEvents.TOTEM_USE, mc.player.getSoundSource(), 1.0F, 1.0F, false);
                        }
                    });
                }
        );

        // Pigeon Zones Sync
        registrar.playToClient(
                PigeonZonesPayload.TYPE,
                PigeonZonesPayload.STREAM_CODEC,
                (payload, context) -> {
                    // The whole payload is passed on unchanged; how zones are stored or drawn is
                    // left to PigeonBoundaryRenderer.
                    context.enqueueWork(() -> PigeonBoundaryRenderer.onZonesReceived(payload));
                }
        );

        // Storm state / structure float / don't-sleep
        registrar.playToClient(
                StormStatePayload.TYPE, StormStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> StormClientHandler.setStormActive(payload.stormActive(), payload.announce())));
        // The structure-float payload is passed whole to the floating blocks renderer, unlike the
        // storm state handler above, which unpacks its two fields.
        registrar.playToClient(
                StructureFloatPayload.TYPE, StructureFloatPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> cn.lanvovik.reverse_mc.client.StormFloatingBlocksRenderer.onStructureFloat(payload)));
        // No payload field is read here; every arrival queues the same fixed popup message with
        // the same colour and the same third argument.
        registrar.playToClient(
                CannotSleepPayload.TYPE, CannotSleepPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> cn.lanvovik.reverse_mc.client.StormPopupHandler.enqueue("你无法安心入睡", 0xFFFF0000, 20)));

        // 行李箱进入 / 退出动画触发
        registrar.playToClient(
                SuitcaseTransitionPayload.TYPE, SuitcaseTransitionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> cn.lanvovik.reverse_mc.client.SuitcaseTransitionFx.trigger(payload.entering())));
        // 面具故障效果
        registrar.playToClient(
                MaskGlitchPayload.TYPE, MaskGlitchPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> MaskVisualHandler.trigger(payload.ghost(), payload.style())));

        // 拔刀技能 payload
        registrar.playToClient(
                FlambergeSkillPayload.TYPE, FlambergeSkillPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Both receivers get the same payload in this order, so FlambergeClientState
                    // is already updated when AppleSkillFX handles it.
                    FlambergeClientState.onSkillPayload(payload);
                    AppleSkillFX.onSkillPayload(payload);
                }));
        // Apple skill anchor data goes only to AppleSkillFX and leaves FlambergeClientState
        // untouched.
        registrar.playToClient(AppleSkillAnchorPayload.TYPE, AppleSkillAnchorPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> AppleSkillFX.onAnchorPayload(payload)));
        // The hint type and a seconds value are queued in FlambergeHintHandler, which the
        // flamberge_hint HUD layer registered above draws.
        registrar.playToClient(
                FlambergeHintPayload.TYPE, FlambergeHintPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> FlambergeHintHandler.enqueue(payload.hintType(), payload.seconds())));
        // The cooldown sync carries a weapon id and the remaining time for three skill slots, all
        // forwarded in one call.
        registrar.playToClient(
                FlambergeCooldownPayload.TYPE, FlambergeCooldownPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> FlambergeClientState.onCooldownSync(
                        payload.weaponId(), payload.skill1Remaining(), payload.skill2Remaining(), payload.skill3Remaining())));
        // Only the charge value is forwarded; the wheel screen requests this sync each time it is
        // opened.
        registrar.playToClient(
                FlambergeChargePayload.TYPE, FlambergeChargePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> FlambergeClientState.onChargeSync(payload.charge())));
        // The heal effect receives the list of affected entity ids from the payload.
        registrar.playToClient(FlambergeSkill2HealPayload.TYPE, FlambergeSkill2HealPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> cn.lanvovik.reverse_mc.client.flamberge.FlambergeSkill2FX.onHealPayload(payload.entityIds())));

        // Open blacklist screen payload
        registrar.playToClient(
                OpenBlacklistScreenPayload.TYPE, OpenBlacklistScreenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The blacklist screen is built without any data from the payload and replaces
                    // the open screen.
                    Minecraft.getInstance().setScreen(new cn.lanvovik.reverse_mc.screen.StormBlacklistScreen());
                }));

        // 弗洛比闪电链 payload
        registrar.playToClient(
                FloppyStrikePayload.TYPE, FloppyStrikePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> cn.lanvovik.reverse_mc.client.flamberge.FloppyElectricFX.onStrikePayload(
                                payload.casterId(), payload.chains())));

        // 小苹果瞬移特效 payload
        registrar.playToClient(
                AppleTeleportFxPayload.TYPE, AppleTeleportFxPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(
                        () -> cn.lanvovik.reverse_mc.client.flamberge.AppleFamiliarFX.onTeleportFx(
                                payload.x(), payload.y(), payload.z(), payload.appear())));
    }

    /** 客户端按键输入处理。 */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs once per client tick after the tick's main work and handles the wheel and skill
        // keys.
        Minecraft mc = Minecraft.getInstance();
        // Outside a world, for example on the title screen, there is no player or level, so the
        // whole tick handler is skipped.
        if (mc.player == null || mc.level == null) return;

        // 刷新黄金配方缓存
        cn.lanvovik.reverse_mc.util.GoldRecipeCache.refresh(mc.level);

        // ---- 拔刀技客户端状态 tick ----
        cn.lanvovik.reverse_mc.client.flamberge.FlambergeClientState.tick();

        // Computed once and reused for both keys; only the main hand is checked, so a skill weapon
        // held in the off hand does not count.
        boolean holdingSkillWeapon = isHoldingSkillWeapon(mc.player);

        // 拔刀技车轮菜单：持有技能武器时打开，并向服务端请求充能同步
        if (mc.screen == null && FlambergeKeyMappings.WHEEL_KEY.get().consumeClick() && holdingSkillWeapon) {
            // The condition calls consumeClick before checking the weapon, so with no screen open
            // a press is used up even when no skill weapon is held and cannot open the wheel
            // later. The charge request is sent right after the screen opens; its answer arrives
            // through the FlambergeChargePayload handler.
            mc.setScreen(new FlambergeWheelScreen());
            PacketDistributor.sendToServer(new FlambergeChargeRequestPayload());
        }

        // ---- 技能键：释放当前选中的拔刀技 ----
        if (mc.screen == null && FlambergeKeyMappings.SKILL_KEY.get().consumeClick()) {
            // 需持有技能武器，且主手物品处于故障状态时不发包
            if (holdingSkillWeapon && !cn.lanvovik.reverse_mc.client.StormGlitchVisualHandler.isGlitched(mc.player.getMainHandItem())) {
                // The skill id sent is whatever FlambergeClientState holds as selected at this
                // moment; nothing is sent while the main-hand item counts as glitched.
                PacketDistributor.sendToServer(new FlambergeUseSkillPayload(
                        cn.lanvovik.reverse_mc.client.flamberge.FlambergeClientState.getSelectedSkill()));
            }
        }
    }

    /** 技能施放期间清空丢弃、物品栏、副手交换与快捷栏按键的排队点击。 */
    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        // Runs at the start of each client tick, so the clicks are taken before the rest of the
        // tick can act on them.
        Minecraft mc = Minecraft.getInstance();
        // Same world guard as the post-tick handler.
        if (mc.player == null || mc.level == null) return;

        // Keys are locked only on the caster's own client; when the active skill belongs to
        // another entity id, the local player keeps full control.
        if (FlambergeClientState.isSkillActive() && mc.player.getId() == FlambergeClientState.getActorId()) {
            // Each consumeClick call takes one queued click from its mapping and discards it.
            mc.options.keyDrop.consumeClick();
            mc.options.keyInventory.consumeClick();
            mc.options.keySwapOffhand.consumeClick();
            // The nine hotbar slot mappings use indices 0 to 8.
            for (int i = 0; i < 9; i++) mc.options.keyHotbarSlots[i].consumeClick();
        }
    }

    /** 拔刀技生效期间抑制鼠标滚轮换物品栏（GUI 外）。 */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        // Works alongside the pre-tick handler, which cannot stop scroll-wheel slot changes
        // because they are not key clicks.
        Minecraft mc = Minecraft.getInstance();
        // Outside a world there is no player to compare with the actor id, so scrolling passes
        // through.
        if (mc.player == null || mc.level == null) return;
        if (FlambergeClientState.isSkillActive() && mc.player.getId() == FlambergeClientState.getActorId()) {
            // Cancelling the event stops the scroll from reaching its normal handling while the
            // local player is the caster, so the selected hotbar slot stays put.
            event.setCanceled(true);
        }
    }

    /** 车轮 GUI 打开时保留移动输入；技能施放期间锁死玩家原版移动输入。 */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        // 车轮 GUI 用原始 GLFW 轮询覆盖移动输入，绕开 Input 在有 Screen 时被强制清零的问题。
        if (Minecraft.getInstance().screen instanceof cn.lanvovik.reverse_mc.client.flamberge.FlambergeWheelScreen) {
            // While the wheel screen is open, the input is rebuilt entirely from raw key state and
            // the method returns, so the skill lock further down never applies with the wheel
            // open.
            net.minecraft.client.player.Input input = event.getInput();
            net.minecraft.client.Minecraft mcLocal = Minecraft.getInstance();
            net.minecraft.client.Options options = mcLocal.options;
            // The native GLFW window handle is what InputConstants.isKeyDown needs for polling.
            long win = mcLocal.getWindow().getWindow();
            boolean up = rawKeyHeld(win, options.keyUp);
            boolean down = rawKeyHeld(win, options.keyDown);
            boolean left = rawKeyHeld(win, options.keyLeft);
            boolean right = rawKeyHeld(win, options.keyRight);

            input.up = up;
            input.down = down;
            input.left = left;
            input.right = right;
            // Opposite keys cancel out: with up and down both held the impulse is 0, with up alone
            // 1, with down alone -1; leftImpulse follows the same rule with left as positive.
            input.forwardImpulse = up == down ? 0.0f : (up ? 1.0f : -1.0f);
            input.leftImpulse = left == right ? 0.0f : (left ? 1.0f : -1.0f);
            input.jumping = rawKeyHeld(win, options.keyJump);
            input.shiftKeyDown = rawKeyHeld(win, options.keyShift);
            // Returning here skips the skill-lock branch for this update.
            return;
        }

        // Applies only while a skill is active and the local player is its actor; the null check
        // guards the player before its id is read.
        if (FlambergeClientState.isSkillActive()
                && Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.getId() == FlambergeClientState.getActorId()) {
            net.minecraft.client.player.Input input = event.getInput();
            // 二能力：普通武器清除 Shift，苹果武器保留；其它键照常。
            // 其它能力：锁死所有原版移动输入。
            if (FlambergeClientState.getSkillId() == 2) {
                if (!FlambergeClientState.isAppleWeapon()) {
                    input.shiftKeyDown = false;
                }
            } else {
                // For every other skill id both the key flags and the impulses are reset, because
                // the impulses are already computed from the flags by the time this event fires.
                input.right = false;
                input.left = false;
                input.down = false;
                input.up = false;
                input.forwardImpulse = 0.0f;
                input.leftImpulse = 0.0f;
                input.jumping = false;
                input.shiftKeyDown = false;
            }
        }
    }

    /** 原始轮询某个按键是否按住，绕开 {@link KeyMapping#isDown()} 在 Screen 打开时被强制 false 的问题。 */
    private static boolean rawKeyHeld(long window, KeyMapping mapping) {
        // Reads the key currently bound to the mapping, so a rebound key is polled, not the
        // default one.
        InputConstants.Key key = mapping.getKey();
        // Bindings to a mouse button or a scancode are reported as not held, since only keyboard
        // keysyms are polled here.
        if (key.getType() != InputConstants.Type.KEYSYM) {
            return false;
        }
        // Queries GLFW directly, so the result ignores any open screen and the mapping's own
        // pressed state.
        return InputConstants.isKeyDown(window, key.getValue());
    }

    // ======================== 辅助方法 ========================

    private static boolean isHoldingSkillWeapon(Player player) {
        // True only for a main-hand item whose Item is a SkillWeaponItem; an empty hand yields
        // false.
        return player.getMainHandItem().getItem() instanceof SkillWeaponItem;
    }

    /** 雨伞手持自定义姿势（手臂上举，首次使用时创建并缓存）。 */
    private static HumanoidModel.ArmPose umbrellaArmPose;

    /**
     * Builds the umbrella arm pose on first use and returns the cached value on later calls.
     */
    private static HumanoidModel.ArmPose getUmbrellaArmPose() {
        // Once a non-null value is stored, no further reflection is done; a failed attempt stores
        // EMPTY, so it is not retried either.
        if (umbrellaArmPose == null) {
            try {
                // Looks up a method named create on ArmPose by its exact parameter types; if none
                // matches, NoSuchMethodException is thrown and caught below.
                java.lang.reflect.Method create = HumanoidModel.ArmPose.class
                        .getDeclaredMethod("create", String.class, boolean.class, IArmPoseTransformer.class);
                // -120 degrees converts to about -2.094 radians and is captured once for the
                // transformer.
                final float angleRad = (float) Math.toRadians(-120);
                // The transformer sets only the x rotation of the arm on the side it is given and
                // leaves the model's other angles as they are.
                IArmPoseTransformer transformer = (model, entity, arm) -> {
                    if (arm == HumanoidArm.RIGHT) {
                        model.rightArm.xRot = angleRad;
                    } else {
                        model.leftArm.xRot = angleRad;
                    }
                };
                // Invoked with a null receiver, which works only if create is static; the result
                // is cast to ArmPose and cached.
                umbrellaArmPose = (HumanoidModel.ArmPose) create.invoke(null, "equilibrium_umbrella", false, transformer);
            } catch (Exception e) {
                // Any reflection or invocation failure falls back to EMPTY, and the field keeps
                // that value.
                umbrellaArmPose = HumanoidModel.ArmPose.EMPTY;
            }
        }
        return umbrellaArmPose;
    }

    /**
     * Attaches client-only item behaviour to the umbrella item; this is the only caller of
     * getUmbrellaArmPose.
     */
    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        // The anonymous extension is registered for EQUILIBRIUM_UMBRELLA alone.
        event.registerItem(new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack itemStack) {
                // Returns the same cached pose whatever the entity, hand or stack, so both hands
                // and all holders share it.
                return getUmbrellaArmPose();
            }
        }, ModItems.EQUILIBRIUM_UMBRELLA.get());
    }
}
