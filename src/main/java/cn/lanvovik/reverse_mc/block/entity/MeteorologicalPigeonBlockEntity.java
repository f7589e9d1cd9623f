/*
 * Server-side block entity for a pigeon block that, while enabled, keeps a vanilla light block
 * directly above itself and reports its position to ModEvents on every tick. Using the block
 * toggles enabled, with a 100-tick cooldown; turning it on starts a 24-tick rising spiral of
 * particles, and turning it off starts a 30-tick collapse that pulls particles in and then bursts
 * them outward. tick counts those animations down, and the use handler messages every player whose
 * chunk falls inside the zone whose radius ModEvents supplies. enabled and lastToggleTime are
 * saved, only enabled is sent to clients, and setRemoved unregisters the position.
 */
package cn.lanvovik.reverse_mc.block.entity;

import cn.lanvovik.reverse_mc.event.ModEvents;
import cn.lanvovik.reverse_mc.storm.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class MeteorologicalPigeonBlockEntity extends BlockEntity {
    /**
     * Starts true for a newly created entity, but loadAdditional reads false when the key is
     * missing.
     */
    private boolean enabled = true;
    /**
     * Game time of the last toggle; at 0 the first toggle is allowed once game time reaches 100.
     */
    private long lastToggleTime = 0;

    // 螺旋粒子效果参数
    private int spiralTicks = 0;
    private static final int SPIRAL_TOTAL_TICKS = 24; // 1.2 秒
    // 坍塌效果参数
    private int collapseTicks = 0;
    private static final int COLLAPSE_TOTAL_TICKS = 30; // 1.5 秒，坍塌略慢一点
    private static final int COLLAPSE_EXPLODE_START = 20; // 前 20 tick 向中心吸，最后 10 tick 爆散

    public MeteorologicalPigeonBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.METEOROLOGICAL_PIGEON.get(), pos, blockState);
    }

    /**
     * Runs on every server tick, so registration and the light block are reasserted continuously
     * while the block entity is loaded.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, MeteorologicalPigeonBlockEntity be) {
        if (level.isClientSide()) return;

        ModEvents.registerPigeon((ServerLevel) level, pos);
        be.updateLight(level, pos);

        if (be.spiralTicks > 0) {
            // The phase passed runs 0, 1, … 23 as spiralTicks falls from 24 to 1.
            be.spawnSpiralParticles(level, pos, SPIRAL_TOTAL_TICKS - be.spiralTicks);
            be.spiralTicks--;
        }

        if (be.collapseTicks > 0) {
            // 坍塌进度：0 → COLLAPSE_TOTAL_TICKS
            be.spawnCollapseParticles(level, pos, COLLAPSE_TOTAL_TICKS - be.collapseTicks);
            be.collapseTicks--;
        }
    }

    /**
     * Because this runs every tick, a light block removed from above the pigeon is placed again on
     * the next tick while enabled; flag 3 notifies neighbours and sends the change to clients.
     */
    private void updateLight(Level level, BlockPos pos) {
        BlockPos lightPos = pos.above();
        BlockState current = level.getBlockState(lightPos);
        if (enabled) {
            boolean replaceable = current.isAir() || (current.canBeReplaced() && !current.liquid() && !current.is(Blocks.FIRE));
            // 只检查原版光源方块
            if (replaceable && !current.is(Blocks.LIGHT)) {
                level.setBlock(lightPos, Blocks.LIGHT.defaultBlockState(), 3);
            }
        } else {
            // When disabled, only a vanilla light block is removed, so any other block placed
            // above is left alone.
            if (current.is(Blocks.LIGHT)) {
                // 直接设为空气
                level.setBlock(lightPos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Places one particle per strand on a circle of radius 1.6 around the block centre; at phase
     * 12, for example, riseY is y + 0.3 + 12 × 2 / 24 = y + 1.3 and the angle is 180°, so the
     * strands sit at 180°, 270°, 0° and 90°.
     */
    private void spawnSpiralParticles(Level level, BlockPos pos, int phase) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // 四股螺旋，半径 1.6，高度起点 0.3 然后向上升
        double radius = 1.6;
        double baseY  = pos.getY() + 0.3;
        double maxRise = 2.0; // 从 0 升到 2.0
        double riseY   = baseY + phase * maxRise / SPIRAL_TOTAL_TICKS;
        double angleNow = Math.toRadians(phase * 15.0); // 每 tick 推进 15°

        for (int strand = 0; strand < 4; strand++) {
            // The four strands are spaced 90° apart and rotate together.
            double a = angleNow + Math.toRadians(strand * 90.0);
            double px = pos.getX() + 0.5 + Math.cos(a) * radius;
            double pz = pos.getZ() + 0.5 + Math.sin(a) * radius;
            double py = riseY;

            // 交替生成黑白气流
            if ((strand % 2 == 0)) {
                serverLevel.sendParticles(ModParticles.PIGEON_BLACK.get(),
                        px, py, pz, 1, 0, 0, 0, 0);
            } else {
                serverLevel.sendParticles(ModParticles.PIGEON_WHITE.get(),
                        px, py, pz, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Phases below COLLAPSE_EXPLODE_START spawn 2 particles on a ring above the block aimed at the
     * centre (y + 0.7); later phases spawn 3 particles at the centre spreading out in random
     * horizontal directions.
     */
    private void spawnCollapseParticles(Level level, BlockPos pos, int phase) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        double cx = pos.getX() + 0.5;
        // 汇聚中心在 pos.y + 0.7
        double cy = pos.getY() + 0.7;
        double cz = pos.getZ() + 0.5;

        if (phase < COLLAPSE_EXPLODE_START) {
            // 阶段一：气流向中心汇聚
            // 每 tick 从环形区域随机生成两个粒子，飞向中心
            for (int i = 0; i < 2; i++) {
                double a = level.random.nextDouble() * Math.PI * 2;
                double spawnR = 1.2 + level.random.nextDouble() * 0.6; // 1.2~1.8 格
                double sx = cx + Math.cos(a) * spawnR;
                double sz = cz + Math.sin(a) * spawnR;
                // 生成高度：方块上方 2~3.2 格
                double spawnY = pos.getY() + 2.0 + level.random.nextDouble() * 1.2;
                // 飞向中心的速度矢量（每 tick 约 0.25 格）
                double dx = cx - sx;
                double dy = cy - spawnY;
                double dz = cz - sz;
                // len is never zero because spawnY is at least y + 2 while cy is y + 0.7, so dy is
                // at most -1.3.
                double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                double speed = 0.25;
                // Adding i to the phase makes the two particles in one tick differ in colour and
                // swaps the order each tick.
                SimpleParticleType t = ((phase + i) % 2 == 0)
                        ? ModParticles.PIGEON_BLACK_COLLAPSE.get()
                        : ModParticles.PIGEON_WHITE_COLLAPSE.get();
                serverLevel.sendParticles(t, sx, spawnY, sz, 1,
                        dx / len * speed, dy / len * speed, dz / len * speed, 0);
            }
        } else {
            // 阶段二：气流向四处爆散
            for (int i = 0; i < 3; i++) {
                double a = level.random.nextDouble() * Math.PI * 2;
                double spread = 0.15 + level.random.nextDouble() * 0.05; // 0.15~0.2 格/tick
                // Vertical drift lies between -0.05 and 0.05.
                double vy = (level.random.nextDouble() - 0.5) * 0.10;
                SimpleParticleType t = ((phase + i) % 2 == 0)
                        ? ModParticles.PIGEON_BLACK_COLLAPSE.get()
                        : ModParticles.PIGEON_WHITE_COLLAPSE.get();
                serverLevel.sendParticles(t, cx, cy, cz, 1,
                        Math.cos(a) * spread, vy, Math.sin(a) * spread, 0);
            }
        }
    }


    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The client returns SUCCESS at once and the server does all the work; during the cooldown the
     * player gets the remaining whole seconds, for example a toggle at 1000 and a use at 1030 give
     * (100 − 30) / 20 = 3, with integer division dropping the half second.
     */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        long currentTime = level.getGameTime();
        long cooldownTicks = 100L; // 5秒冷却

        if (currentTime - lastToggleTime < cooldownTicks) {
            long remaining = (cooldownTicks - (currentTime - lastToggleTime)) / 20;
            player.sendSystemMessage(Component.translatable("message.reverse_mc.pigeon.cooldown", remaining));
            return InteractionResult.SUCCESS;
        }

        this.enabled = !this.enabled;
        this.lastToggleTime = currentTime;
        if (this.enabled) {
            // Each direction cancels the other animation, so a quick re-toggle never plays spiral
            // and collapse together.
            this.spiralTicks = SPIRAL_TOTAL_TICKS;
            this.collapseTicks = 0;
        } else {
            this.spiralTicks = 0;
            this.collapseTicks = COLLAPSE_TOTAL_TICKS;
        }
        this.setChanged();
        // Pushes the new enabled value to clients through getUpdatePacket.
        level.sendBlockUpdated(pos, state, state, 3);

        Component message = this.enabled
                ? Component.translatable("message.reverse_mc.pigeon.enabled")
                : Component.translatable("message.reverse_mc.pigeon.disabled");

        player.displayClientMessage(message, true);
        level.playSound(null, pos, this.enabled ? SoundEvents.BEACON_ACTIVATE : SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0F, 1.0F);

        if (level instanceof ServerLevel serverLevel) {
            // The user gets the action-bar message above and gets it again here if they stand
            // inside the zone.
            for (Player p : serverLevel.players()) {
                if (isInProtectedZone(pos, p.blockPosition())) {
                    p.displayClientMessage(message, true);
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Compares chunk coordinates (>> 4 floors, so negative blocks map correctly) against a zone
     * from ModEvents; radius 3 accepts offsets −3 to 2 (6 chunks wide), and radius 2 accepts −2 to
     * 2 (5 chunks); the cast requires level to be a non-null ServerLevel.
     */
    public boolean isInProtectedZone(BlockPos center, BlockPos target) {
        int centerChunkX = center.getX() >> 4;
        int centerChunkZ = center.getZ() >> 4;
        int targetChunkX = target.getX() >> 4;
        int targetChunkZ = target.getZ() >> 4;
        int radius = ModEvents.getPigeonZoneRadius((ServerLevel) this.level, center);
        // radius > 2 时，区块偏移范围为 -radius ~ radius-1
        // radius <= 2 时，区块偏移范围为 -radius ~ radius
        int offsetMax = radius <= 2 ? radius : radius - 1;
        int dx = targetChunkX - centerChunkX;
        int dz = targetChunkZ - centerChunkZ;
        return dx >= -radius && dx <= offsetMax && dz >= -radius && dz <= offsetMax;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Enabled", this.enabled);
        tag.putLong("LastToggleTime", this.lastToggleTime);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without "Enabled" loads as disabled, unlike the true default of a new entity.
        this.enabled = tag.getBoolean("Enabled");
        this.lastToggleTime = tag.getLong("LastToggleTime");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Only enabled is synced; the cooldown time stays on the server.
        tag.putBoolean("Enabled", this.enabled);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag, so clients receive enabled on every sendBlockUpdated.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void setRemoved() {
        // Unregistering happens only on the server and before super, while level and position are
        // still available.
        if (this.level != null && !this.level.isClientSide) {
            ModEvents.unregisterPigeon((ServerLevel) this.level, this.getBlockPos());
        }
        super.setRemoved();
    }
}
