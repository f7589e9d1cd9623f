/*
 * Server-side state of a radio block that holds one record item, plays its jukebox song and ejects
 * it. startPlaying and stopPlaying set the playing flag, reset a tick counter and send level
 * events. The static tick runs only on the server: it counts ticks while playing, spawns note
 * particles and calls stopPlaying once the song's length is reached. getSongId reads the same
 * record and counter to report the song in progress, and popOutTheItem stops playback before
 * dropping the record. The record, flag and counter are saved to NBT, and each ticking radio
 * registers itself with ModEvents until it is removed.
 */
package cn.lanvovik.reverse_mc.block.entity;

import cn.lanvovik.reverse_mc.event.ModEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class RadioBlockEntity extends BlockEntity {

    private ItemStack record = ItemStack.EMPTY;
    private boolean playing = false;
    private long ticksSinceSongStarted = 0;

    public RadioBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADIO.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, RadioBlockEntity be) {
        if (level.isClientSide()) return;

        // Keep this radio registered with the event handler
        ModEvents.registerRadio((net.minecraft.server.level.ServerLevel) level, pos);

        // Registration above still happens for idle or empty radios; only the playback work is
        // skipped here.
        if (!be.playing || be.record.isEmpty()) return;

        // Spawn particles once per second (every 20 ticks)
        if (be.ticksSinceSongStarted % 20 == 0) {
            be.spawnMusicParticles(level, pos);
        }

        // Incremented after the particle check, so the first burst comes on the tick playback
        // starts (count 0), then at 20, 40 and so on.
        be.ticksSinceSongStarted++;

        // A record with no jukebox song never reaches the finished check, so the radio stays
        // playing until stopped or ejected.
        JukeboxSong.fromStack(level.registryAccess(), be.record).ifPresent(songHolder -> {
            JukeboxSong song = songHolder.value();
            if (song.hasFinished(be.ticksSinceSongStarted)) {
                be.stopPlaying(level, pos);
            }
        });
    }

    public ItemStack getRecord() {
        return record;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Returns the numeric registry id of the song in progress, or empty when there is no record,
     * the record has no song, or the counter has passed the song's length. The playing flag is not
     * read, so after stopPlaying resets the counter to 0 the record's song id is still returned.
     */
    public java.util.OptionalInt getSongId(net.minecraft.world.level.Level level) {
        if (record.isEmpty()) return java.util.OptionalInt.empty();
        java.util.Optional<net.minecraft.core.Holder<JukeboxSong>> optHolder = JukeboxSong.fromStack(level.registryAccess(), record);
        if (optHolder.isEmpty()) return java.util.OptionalInt.empty();
        if (optHolder.get().value().hasFinished(ticksSinceSongStarted)) {
            return java.util.OptionalInt.empty();
        }
        return java.util.OptionalInt.of(level.registryAccess().registryOrThrow(Registries.JUKEBOX_SONG).getId(optHolder.get().value()));
    }

    /**
     * Stores the given stack by reference and does not start playback; startPlaying must be called
     * separately.
     */
    public void setRecord(ItemStack stack) {
        this.record = stack;
        this.setChanged();
    }

    /**
     * Level event 1010, with the song's registry id as data, is sent only when the record carries
     * a song. The radio is marked playing and the counter restarts from 0 either way.
     */
    public void startPlaying(Level level, BlockPos pos) {
        JukeboxSong.fromStack(level.registryAccess(), this.record).ifPresent(holder -> {
            int songId = level.registryAccess().registryOrThrow(Registries.JUKEBOX_SONG).getId(holder.value());
            level.levelEvent(null, 1010, pos, songId);
        });
        this.playing = true;
        this.ticksSinceSongStarted = 0;
        this.setChanged();
    }

    /**
     * The early return means repeated calls from tick and popOutTheItem send level event 1011 only
     * once.
     */
    public void stopPlaying(Level level, BlockPos pos) {
        if (!this.playing) return;
        this.playing = false;
        this.ticksSinceSongStarted = 0;
        level.levelEvent(1011, pos, 0);
        this.setChanged();
    }

    private void spawnMusicParticles(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel sl)) return;
        
        Vec3 vec3 = Vec3.atBottomCenterOf(pos).add(0.0, 1.2F, 0.0);
        // f is one of 0, 1/24, 2/24 or 3/24. With a particle count of 0, sendParticles treats the
        // offsets as one particle's motion scaled by speed 1.0, so f becomes the note particle's x
        // value.
        float f = (float) level.getRandom().nextInt(4) / 24.0F;
        
        sl.sendParticles(ParticleTypes.NOTE, vec3.x(), vec3.y(), vec3.z(), 0, f, 0.0, 0.0, 1.0);
    }

    /**
     * Server only and a no-op when empty. It stops playback, drops the record just above the
     * block's centre with a random spread of 0.7, then clears the slot.
     */
    public void popOutTheItem() {
        if (this.level == null || this.level.isClientSide) return;
        
        BlockPos pos = this.getBlockPos();
        if (!this.record.isEmpty()) {
            this.stopPlaying(this.level, pos);
            
            RandomSource random = this.level.random;
            Vec3 vec3 = Vec3.atLowerCornerWithOffset(pos, 0.5, 1.01, 0.5).offsetRandom(random, 0.7F);
            // The dropped entity gets its own copy of the stack rather than the object record
            // refers to.
            ItemEntity itemEntity = new ItemEntity(this.level, vec3.x(), vec3.y(), vec3.z(), this.record.copy());
            itemEntity.setDefaultPickUpDelay();
            this.level.addFreshEntity(itemEntity);
            
            this.record = ItemStack.EMPTY;
            this.setChanged();
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!this.record.isEmpty()) {
            tag.put("RecordItem", this.record.save(registries));
        }
        tag.putBoolean("Playing", this.playing);
        tag.putLong("TicksSinceSongStarted", this.ticksSinceSongStarted);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing RecordItem key reads as an empty compound, which fails to parse and falls back
        // to EMPTY; this matches saveAdditional leaving the key out for an empty record.
        this.record = ItemStack.parse(registries, tag.getCompound("RecordItem")).orElse(ItemStack.EMPTY);
        this.playing = tag.getBoolean("Playing");
        this.ticksSinceSongStarted = tag.getLong("TicksSinceSongStarted");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        if (!this.record.isEmpty()) {
            tag.put("RecordItem", this.record.save(registries));
        }
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void setRemoved() {
        // Runs only on the server and before super.setRemoved, undoing the registration made in
        // tick.
        if (this.level != null && !this.level.isClientSide) {
            ModEvents.unregisterRadio((net.minecraft.server.level.ServerLevel) this.level, getBlockPos());
        }
        super.setRemoved();
    }
}
