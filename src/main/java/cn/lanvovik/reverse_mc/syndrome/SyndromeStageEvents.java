package cn.lanvovik.reverse_mc.syndrome;

import cn.lanvovik.reverse_mc.attachment.ModAttachments;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Event hooks for the active syndrome stage.
 *
 * <ul>
 *   <li><b>Stage 8</b> {@link #onHurt} / {@link #onHeal} — the player's HP is
 *       linked with the nearest living entity within 24 blocks: damage and
 *       healing taken by one side are also applied to the other, capped at
 *       {@value #MAX_LINK_DAMAGE} per event.</li>
 *   <li><b>Stage 8</b> {@link #onPlayerDeath} — upon death, a random living
 *       entity within 16 blocks is killed (players are spared).</li>
 *   <li><b>Stage 9</b> — the player's banned action is punished with a
 *       lightning strike and a warning message.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "reverse_mc")
public final class SyndromeStageEvents {

    private SyndromeStageEvents() {
    }

    private static int stageOf(Player player) {
        return player.getData(ModAttachments.STORM_SYNDROME_STAGE);
    }

    /* ----------------------------------------------------------------
     * Stage 8 — HP link: damage and healing are mirrored between the
     * player and the nearest living entity within 24 blocks, capped at
     * 20 HP per event.
     * ---------------------------------------------------------------- */

    /** Re-entrancy guard (entity id → game time until which the entity is
     *  guarded) — stops a mirrored hurt/heal from bouncing back along the link. */
    private static final java.util.concurrent.ConcurrentHashMap<Integer, Long> LINK_GUARD =
            new ConcurrentHashMap<>();

    private static boolean isLinkGuarded(LivingEntity e, long now) {
        Long g = LINK_GUARD.get(e.getId());
        return g != null && g >= now;
    }

    /** 标记守卫 10 tick（0.5s）。 */
    private static void markLinkGuarded(LivingEntity e, long now) {
        // The guard covers 11 game ticks: at now=100 it stores 110, and isLinkGuarded uses >=, so
        // ticks 100 through 110 are blocked.
        LINK_GUARD.put(e.getId(), now + 10);
    }

    /** 反向查找：在把 {@code target} 视为"24格内最近实体"的阶段8玩家（≠ target）中，
     *   返回离 target 最近的那一名；没有则返回 null。 */
    private static ServerPlayer ownerWhoseNearestIs(ServerLevel sl, LivingEntity target) {
        ServerPlayer best = null;
        // Starts at the squared range (576) so only players within 24 blocks of the target can
        // win; the comparison uses squared distance to avoid a square root.
        double bestDist = 24.0D * 24.0D;
        for (ServerPlayer p : sl.players()) {
            // A stage 8 player is never their own link partner.
            if (p == target) continue;
            if (p.getData(ModAttachments.STORM_SYNDROME_STAGE) != 8) continue;
            net.minecraft.world.entity.LivingEntity nearest =
                    SyndromeStageHandlers.nearestLiving(sl, p, 24.0);
            if (nearest == target) {
                double d = p.distanceToSqr(target);
                if (d < bestDist) {
                    bestDist = d;
                    best = p;
                }
            }
        }
        return best;
    }

    /** 单次链接伤害/回血上限（点数）。 */
    private static final float MAX_LINK_DAMAGE = 20.0F;

    /**
     * Stage 8: damage taken by the player is also dealt as magic damage to the
     * nearest entity within 24 blocks; damage taken by such an entity is also
     * dealt to the linked player. Each mirrored hit is capped at
     * {@value #MAX_LINK_DAMAGE}. The original damage is not changed.
     */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        if (!(event.getEntity().level() instanceof ServerLevel sl)) return;
        LivingEntity hurt = event.getEntity();
        long now = sl.getGameTime();

        if (hurt instanceof Player player) {
            // Path A: 玩家自身受击 → 链接给最近实体
            if (stageOf(player) != 8) return;
            LivingEntity nearest = SyndromeStageHandlers.nearestLiving(sl, player, 24.0);
            if (nearest == null) return;                 // 无目标 → 不链接
            if (isLinkGuarded(nearest, now)) return;     // 目标被另一条链已守卫
            // Mark before hurting: nearest.hurt re-fires onHurt for the entity (Path B), which
            // must see the guard so it does not bounce damage back to the player.
            markLinkGuarded(nearest, now);
            // The mirrored amount is the raw incoming amount before armour or other reductions,
            // clamped to 20; for example a 35 damage hit mirrors 20, and a 6 damage hit mirrors 6.
            float dmg = Math.min(event.getAmount(), MAX_LINK_DAMAGE);
            nearest.hurt(player.damageSources().magic(), dmg);
        } else {
            // Path B: 该实体受击 → 同样惩罚分配给持有该实体的玩家（间接溅射）
            ServerPlayer owner = ownerWhoseNearestIs(sl, hurt);
            if (owner == null) return;                                  // 无反向守卫目标
            if (isLinkGuarded(hurt, now)) return;                       // 本实体在旧守卫内（避免递归）
            // Mark before owner.hurt: the player's own onHurt (Path A) then finds this entity
            // guarded and stops, so one hit crosses the link once.
            markLinkGuarded(hurt, now);
            float dmg = Math.min(event.getAmount(), MAX_LINK_DAMAGE);
            owner.hurt(hurt.damageSources().magic(), dmg);
        }
    }

    /**
     * Stage 8: healing received by the player also heals the nearest entity
     * within 24 blocks, and healing received by such an entity also heals the
     * linked player, capped at {@value #MAX_LINK_DAMAGE} HP; skipped when the
     * receiving side is missing less than 0.5 HP. The original heal is not changed.
     */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        if (!(event.getEntity().level() instanceof ServerLevel sl)) return;
        LivingEntity healed = event.getEntity();
        long now = sl.getGameTime();

        if (healed instanceof Player player) {
            // Path A: 玩家自身回血 → 同样给最近实体回血
            if (stageOf(player) != 8) return;
            LivingEntity nearest = SyndromeStageHandlers.nearestLiving(sl, player, 24.0);
            if (nearest == null) return;                 // 无目标 → 不链接
            if (isLinkGuarded(nearest, now)) return;
            float missing = nearest.getMaxHealth() - nearest.getHealth();
            if (missing < 0.5F) return;                  // 实体满血 → 不回血
            // The guard is set only once a heal will happen, so an entity at full health does not
            // block linking for the next 10 ticks.
            markLinkGuarded(nearest, now);
            float heal = Math.min(event.getAmount(), MAX_LINK_DAMAGE);
            nearest.heal(heal);
        } else {
            // Path B: 该实体回血 → 同样给持有该实体的玩家回血
            ServerPlayer owner = ownerWhoseNearestIs(sl, healed);
            if (owner == null) return;                                  // 无反向守卫目标
            if (isLinkGuarded(healed, now)) return;
            // 仅当 owner 的最近实体就是本实体时才触发
            LivingEntity nearest = SyndromeStageHandlers.nearestLiving(sl, owner, 24.0);
            if (nearest != healed) return;
            // Path B tests the player's missing health rather than the entity's; for example at
            // 19.6 of 20 HP, 0.4 is missing and the heal is skipped.
            float missing = owner.getMaxHealth() - owner.getHealth();
            if (missing < 0.5F) return;                  // 玩家满血 → 不回血
            // Marking the entity rather than the owner: when owner.heal fires onHeal for the
            // player, Path A finds this entity guarded and does not heal it again.
            markLinkGuarded(healed, now);
            float heal = Math.min(event.getAmount(), MAX_LINK_DAMAGE);
            owner.heal(heal);
        }
    }

    /**
     * Stage 8: when the player dies, a random living entity within 16 blocks
     * is struck with lethal magic damage. Nothing happens if the pick is a player.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        if (!(event.getEntity() instanceof Player player)) return;
        if (stageOf(player) != 8) return;
        if (!(player.level() instanceof ServerLevel sl)) return;

        // The dead player is still inside their own box and may be included, so the pick can land
        // on them or any other player and then does nothing.
        List<LivingEntity> nearby = sl.getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(16.0),
                Entity::isAlive
        );
        if (nearby.isEmpty()) return;
        LivingEntity target = nearby.get(sl.random.nextInt(nearby.size()));
        if (target instanceof Player) return;              // players are spared
        // Float.MAX_VALUE is used as lethal damage, but hurt can still be cancelled or reduced by
        // invulnerability or other handlers.
        target.hurt(player.damageSources().magic(), Float.MAX_VALUE);
    }

    /* ----------------------------------------------------------------
     * Stage 9 — banned action: performing it strikes the player with
     * lightning (at most once every 30 ticks).
     * ---------------------------------------------------------------- */

    private static int bannedOf(Player player) {
        return player.getData(ModAttachments.STORM_SYNDROME_BANNED_ACTION);
    }

    private static boolean isStage(Player player, int stage) {
        return stageOf(player) == stage;
    }

    private static void punishViolation(ServerPlayer sp, long now) {
        // A missing key reads as 0, so the first violation is punished once game time is at least
        // 30.
        long last = sp.getPersistentData().getLong("reverse_mc_last_rule_violation_tick");
        // With last = 100, ticks 101 to 129 are ignored and tick 130 punishes again; every check
        // in this section goes through this cooldown.
        if (now - last < 30L) return;                   // 冷却 30 tick
        // The timestamp is saved before the bolt spawns, so a bolt that hurts the player and sets
        // off another check stays inside the cooldown.
        sp.getPersistentData().putLong("reverse_mc_last_rule_violation_tick", now);
        ServerLevel sl = sp.serverLevel();
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(sl);
        if (bolt != null) {
            bolt.moveTo(sp.getX(), sp.getY(), sp.getZ());
            // false means the bolt does deal damage and can start fires, not just a visual effect.
            bolt.setVisualOnly(false);
            sl.addFreshEntity(bolt);
            sl.playSound(null, sp.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 2.0F, 1.0F);
        }
        sp.displayClientMessage(Component.translatable("message.reverse_mc.rule_violation")
                .withStyle(s -> s.withColor(9109504)), true);
    }

    /**
     * Entry point for other code; it applies the same stage 9 check and cooldown as the event
     * handlers.
     */
    public static void punishByStage9(ServerPlayer sp) {
        if (sp == null || sp.level().isClientSide()) return;
        if (!isStage(sp, 9)) return;
        punishViolation(sp, sp.level().getGameTime());
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || !isStage(player, 9)) return;
        // The instanceof check means only server players are cancelled and punished; other Player
        // types go through.
        if (bannedOf(player) == SyndromeStages.BAN_ATTACK && player instanceof ServerPlayer sp) {
            event.setCanceled(true);
            punishViolation(sp, player.level().getGameTime());
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        if (player.level().isClientSide() || !isStage(player, 9)) return;
        if (bannedOf(player) == SyndromeStages.BAN_MINE && player instanceof ServerPlayer sp) {
            event.setCanceled(true);
            punishViolation(sp, player.level().getGameTime());
        }
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide() || !isStage(player, 9)) return;
        // A jump can't be cancelled here, so the jump happens and is only punished.
        if (bannedOf(player) == SyndromeStages.BAN_JUMP && player instanceof ServerPlayer sp) {
            punishViolation(sp, player.level().getGameTime());
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || !isStage(player, 9)) return;
        // 禁止进食：手持物品带食物组件
        boolean eating = bannedOf(player) == SyndromeStages.BAN_EAT
                && player.getItemInHand(event.getHand()).get(DataComponents.FOOD) != null;
        if (eating && player instanceof ServerPlayer sp) {
            event.setCanceled(true);
            punishViolation(sp, player.level().getGameTime());
        }
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        Player player = event.getPlayer();
        // ItemTossEvent can give a null player, so this is checked before the level is read.
        if (player == null || player.level().isClientSide() || !isStage(player, 9)) return;
        if (bannedOf(player) == SyndromeStages.BAN_THROW && player instanceof ServerPlayer sp) {
            sp.getInventory().add(event.getEntity().getItem());
            if (event.getEntity().getItem().isEmpty()) {
                event.setCanceled(true);
            }
            punishViolation(sp, player.level().getGameTime());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || !isStage(player, 9)) return;
        if (!(player instanceof ServerPlayer sp)) return;
        long now = player.level().getGameTime();
        int ban = bannedOf(player);
        // The else-if chain checks one ban per tick; each condition is re-read every tick, so
        // holding a banned state punishes again every 30 ticks.
        if (ban == SyndromeStages.BAN_SPRINT && sp.isSprinting()) {
            punishViolation(sp, now);
        } else if (ban == SyndromeStages.BAN_SNEAK && sp.isShiftKeyDown()) {
            punishViolation(sp, now);
        } else if (ban == SyndromeStages.BAN_OPEN_INV && sp.containerMenu != sp.inventoryMenu) {
            // 禁止打开容器：惩罚并强制关闭
            punishViolation(sp, now);
            // Closing runs every tick, even when the cooldown skipped the punishment, so the
            // container never stays open.
            sp.closeContainer();
        }
    }
}
