/*
 * Registers every custom packet handler when the mod's payload event fires, on two registrars: one
 * versioned "red38-2" for aircraft traffic and one using PROTOCOL_VERSION for everything else.
 * Every handler hands its work to enqueueWork rather than acting on the network thread. Capturing
 * or releasing a mob takes two steps: addPending records, per player, which entity is meant and
 * whether it is a release. A later ConfirmActionPayload reply consumes that record and, if
 * confirmed, runs executeCapture or executeRelease. Skill use is routed to one of four skill
 * servers by the item in the sender's main hand.
 */
package cn.lanvovik.reverse_mc.network;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;
import cn.lanvovik.reverse_mc.component.ModDataComponents;
import cn.lanvovik.reverse_mc.entity.red38.Red38Entity;
import cn.lanvovik.reverse_mc.item.AppleItem;
import cn.lanvovik.reverse_mc.item.AppleSkillServer;
import cn.lanvovik.reverse_mc.item.DynTAC1973XItem;
import cn.lanvovik.reverse_mc.item.DynTACSkillServer;
import cn.lanvovik.reverse_mc.item.FlambergeSkillServer;
import cn.lanvovik.reverse_mc.item.HandAdzItem;
import cn.lanvovik.reverse_mc.item.HandAdzSkillServer;
import cn.lanvovik.reverse_mc.syndrome.SyndromeStageEvents;
import cn.lanvovik.reverse_mc.syndrome.SyndromeStages;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "reverse_mc")
public class ModNetworking {

    /**
     * Version string for the general registrar; the aircraft payloads are registered separately
     * under their own version string.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * At most one pending capture or release per player, keyed by UUID. An entry leaves the map
     * only when that player's ConfirmActionPayload is handled.
     */
    private static final Map<UUID, PendingCapture> PENDING_CAPTURES = new HashMap<>();

    /**
     * Stores the target's numeric entity id, not the entity, so the target is looked up again when
     * the reply arrives. A second call for the same player replaces the first entry.
     */
    public static void addPending(Player player, LivingEntity target, boolean isRelease) {
        PENDING_CAPTURES.put(player.getUUID(), new PendingCapture(target.getId(), isRelease));
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        // Separate registrar, so the Red38 payloads carry their own version rather than
        // PROTOCOL_VERSION.
        PayloadRegistrar aircraft = event.registrar("red38-2");
        aircraft.playToClient(
                Red38FxPayload.TYPE, Red38FxPayload.STREAM_CODEC,
                (packet, context) -> context.enqueueWork(() -> Red38ClientBridge.effects(packet)));
        aircraft.playToClient(
                Red38KillPayload.TYPE, Red38KillPayload.STREAM_CODEC,
                (packet, context) -> context.enqueueWork(() -> Red38ClientBridge.kill(packet)));
        aircraft.playToServer(
                Red38InputPayload.TYPE, Red38InputPayload.STREAM_CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    // Input is applied only when the sender is a server player currently riding a
                    // Red38Entity; packets from anyone else are dropped.
                    if (context.player() instanceof ServerPlayer pilot && pilot.getVehicle() instanceof Red38Entity craft) {
                        craft.acceptInput(pilot, packet);
                    }
                }));

        registrar.playToServer(
                ConfirmActionPayload.TYPE,
                ConfirmActionPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Player player = context.player();
                        // The entry is removed before the answer is checked, so a reply always
                        // consumes it, and a duplicate reply finds nothing.
                        PendingCapture pending = PENDING_CAPTURES.remove(player.getUUID());
                        if (pending != null && player.getServer() != null) {
                            // Ticking is unfrozen on every reply to a pending entry, including a
                            // declined one.
                            player.getServer().tickRateManager().setFrozen(false);
                        }
                        // A declined reply, or one with no matching entry, stops here after the
                        // unfreeze above.
                        if (!payload.confirmed() || pending == null) return;
                        ServerPlayer sp = (ServerPlayer) player;
                        ServerLevel level = sp.serverLevel();
                        // The id is resolved in the player's current level, so if the target
                        // despawned or is in another level the lookup fails and the next line
                        // returns.
                        Entity entity = level.getEntity(pending.entityId());
                        if (!(entity instanceof LivingEntity target)) return;

                        if (pending.isRelease()) {
                            executeRelease(sp, target);
                        } else {
                            executeCapture(sp, target);
                        }
                    });
                }
        );

        registrar.playToServer(
                FlambergeUseSkillPayload.TYPE,
                FlambergeUseSkillPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Player player = context.player();
                        if (player instanceof ServerPlayer sp) {
                            if (sp.getMainHandItem().has(ModDataComponents.GLITCHED.get()))
                                return; // glitched item — no server logic at all

                            // At stage 9, when the banned action is skill use, the request is
                            // punished instead of being carried out.
                            if (sp.getData(ModAttachments.STORM_SYNDROME_STAGE) == 9
                                    && sp.getData(ModAttachments.STORM_SYNDROME_BANNED_ACTION) == SyndromeStages.BAN_USE_SKILL) {
                                SyndromeStageEvents.punishByStage9(sp);
                                return;
                            }

                            // The checks run in order and anything that is not one of the three
                            // named item types falls through to FlambergeSkillServer. Flamberge is
                            // therefore the default handler for every other held item.
                            if (sp.getMainHandItem().getItem() instanceof DynTAC1973XItem)
                                DynTACSkillServer.useSkill(sp, payload.skillId());
                            else if (sp.getMainHandItem().getItem() instanceof AppleItem)
                                AppleSkillServer.useSkill(sp, payload.skillId());
                            else if (sp.getMainHandItem().getItem() instanceof HandAdzItem)
                                HandAdzSkillServer.useSkill(sp, payload.skillId());
                            else
                                FlambergeSkillServer.useSkill(sp, payload.skillId());
                        }
                    });
                }
        );

        registrar.playToServer(
                FlambergeChargeRequestPayload.TYPE,
                FlambergeChargeRequestPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Player player = context.player();
                        if (player instanceof ServerPlayer sp) {
                            // Charge state from all four skill servers is sent back, whatever the
                            // player is holding.
                            FlambergeSkillServer.syncChargeToPlayer(sp);
                            DynTACSkillServer.syncChargeToPlayer(sp);
                            AppleSkillServer.syncChargeToPlayer(sp);
                            HandAdzSkillServer.syncChargeToPlayer(sp);
                        }
                    });
                }
        );

        registrar.playToServer(
                SuitcaseTransitionAckPayload.TYPE,
                SuitcaseTransitionAckPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Player player = context.player();
                        if (player instanceof ServerPlayer sp) {
                            PlacedSuitcaseBlock.confirmTransition(sp);
                        }
                    });
                }
        );

        registrar.playToServer(
                Stage16BanViolationPayload.TYPE,
                Stage16BanViolationPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Player player = context.player();
                        if (!(player instanceof ServerPlayer sp)) return;
                        // Punishes only if the player is at stage 9 and the client-reported ban id
                        // equals the stored banned action; any other report is ignored.
                        if (sp.getData(ModAttachments.STORM_SYNDROME_STAGE) == 9
                                && sp.getData(ModAttachments.STORM_SYNDROME_BANNED_ACTION) == payload.banId()) {
                            SyndromeStageEvents.punishByStage9(sp);
                        }
                    });
                }
        );

        // Server-sent storm settings are handed to the client-side config on the main thread.
        registrar.playToClient(StormSettingsPayload.TYPE, StormSettingsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> cn.lanvovik.reverse_mc.config.StormBehaviorConfig.receive(payload.settings())));
    }

    /**
     * Players are never moved. The target is tagged "suitcase_captured" before the teleport is
     * attempted, and the tag is removed again if the teleport conditions fail.
     */
    private static void executeCapture(ServerPlayer player, LivingEntity target) {
        if (target instanceof Player) return;

        target.getPersistentData().putBoolean("suitcase_captured", true);
        if (target instanceof Villager villager) {
            // For villagers, their additional save data is also copied into persistent data under
            // "suitcase_villager_backup".
            net.minecraft.nbt.CompoundTag backup = new net.minecraft.nbt.CompoundTag();
            villager.addAdditionalSaveData(backup);
            target.getPersistentData().put("suitcase_villager_backup", backup);
        }

        ServerLevel suitcaseDim = player.server.getLevel(PlacedSuitcaseBlock.SUITCASE_DIM);
        // If the suitcase dimension is not loaded on this server, nothing is moved.
        if (suitcaseDim == null) return;
        BlockPos spawnPos = PlacedSuitcaseBlock.ensureSpawnPlatform(suitcaseDim);

        // Teleports only when a spawn platform position was obtained, the target is still alive
        // and it is not already inside the suitcase dimension.
        if (spawnPos != null && target.isAlive() && target.level() != suitcaseDim) {
            net.minecraft.world.level.portal.DimensionTransition transition =
                    new net.minecraft.world.level.portal.DimensionTransition(
                            suitcaseDim,
                            net.minecraft.world.phys.Vec3.atCenterOf(spawnPos),
                            net.minecraft.world.phys.Vec3.ZERO,
                            0.0f, 0.0f,
                            net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING
                    );
            target.changeDimension(transition);
            // Chat feedback and the teleport sound go out only if the capturing player is still
            // connected.
            if (!player.hasDisconnected()) {
                player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.reverse_mc.mob_captured"));
                player.level().playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        } else {
            target.getPersistentData().remove("suitcase_captured");
        }
    }

    /**
     * Sends the target to the return point stored in the capturing player's attachments. A missing
     * or empty dimension string, or a dimension not loaded on this server, aborts without moving
     * anything.
     */
    private static void executeRelease(ServerPlayer player, LivingEntity target) {
        if (target instanceof Player) return;

        String returnDimStr = player.getData(ModAttachments.RETURN_DIM);
        if (returnDimStr == null || returnDimStr.isEmpty()) return;

        var returnDim = net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION,
                ResourceLocation.parse(returnDimStr)
        );
        ServerLevel returnLevel = player.server.getLevel(returnDim);
        if (returnLevel == null) return;

        int rx = player.getData(ModAttachments.RETURN_X);
        int ry = player.getData(ModAttachments.RETURN_Y);
        int rz = player.getData(ModAttachments.RETURN_Z);

        // The stored block coordinates are centred horizontally and raised one block. For example,
        // a return point of (10, 64, -3) lands the target at (10.5, 65.0, -2.5), with zero
        // velocity and yaw and pitch of 0.
        net.minecraft.world.level.portal.DimensionTransition transition =
                new net.minecraft.world.level.portal.DimensionTransition(
                        returnLevel,
                        new net.minecraft.world.phys.Vec3(rx + 0.5, ry + 1.0, rz + 0.5),
                        net.minecraft.world.phys.Vec3.ZERO,
                        0.0f, 0.0f,
                        net.minecraft.world.level.portal.DimensionTransition.DO_NOTHING
                );

        target.changeDimension(transition);
        // Unlike capture, the feedback here is sent without checking whether the player has
        // disconnected.
        player.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.reverse_mc.mob_released"));
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * What addPending remembers per player: the level-scoped entity id and whether the action is a
     * release rather than a capture.
     */
    public record PendingCapture(int entityId, boolean isRelease) {}
}
