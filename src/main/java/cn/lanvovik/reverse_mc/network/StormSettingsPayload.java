/*
 * A server-to-client packet that carries a snapshot of the storm behaviour settings. The snapshot
 * is taken when current() is called and encoded as two boolean bytes through SNAPSHOT_CODEC,
 * wrapped by STREAM_CODEC.
 */
package cn.lanvovik.reverse_mc.network;

import cn.lanvovik.reverse_mc.config.StormBehaviorConfig;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S→C：把服务端的风暴行为设置同步给客户端（打开设置界面前发送） */
public record StormSettingsPayload(StormBehaviorConfig.Snapshot settings) implements CustomPacketPayload {
    /**
     * The identifier the network layer uses to match this payload to its codec; type() returns it.
     */
    public static final Type<StormSettingsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "storm_settings"));

    /**
     * goldLook first, then glitchItems, one boolean byte each.
     */
    private static final StreamCodec<ByteBuf, StormBehaviorConfig.Snapshot> SNAPSHOT_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, StormBehaviorConfig.Snapshot::goldLook,
            ByteBufCodecs.BOOL, StormBehaviorConfig.Snapshot::glitchItems,
            StormBehaviorConfig.Snapshot::new
    );

    /**
     * Adds nothing beyond the snapshot's two bytes. Snapshot::new receives the values in the order
     * listed above, so that order must match the constructor's parameters.
     */
    public static final StreamCodec<ByteBuf, StormSettingsPayload> STREAM_CODEC = StreamCodec.composite(
            SNAPSHOT_CODEC, StormSettingsPayload::settings,
            StormSettingsPayload::new
    );

    /**
     * A payload holding the server's local values at the moment of the call.
     */
    public static StormSettingsPayload current() {
        // Config changes made later are not reflected; send a fresh payload to carry them.
        return new StormSettingsPayload(StormBehaviorConfig.snapshot());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
