/*
 * An input packet that pairs an entity id with two flags, sent under reverse_mc:confirm_action.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C→S：
 * - {@code isRelease=false, confirmed=false} 左键点击 → 不选
 * - {@code isRelease=false, confirmed=true}  右键点击 → 选择
 * - {@code isRelease=true}                   键盘松开（任意键）→ 撤离，忽略 confirmed
 */
public record ConfirmActionPayload(int entityId, boolean confirmed, boolean isRelease) implements CustomPacketPayload {
    public static final Type<ConfirmActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "confirm_action"));
    /**
     * Wire order is entityId as a var-int, then confirmed and isRelease as one byte each. For
     * example, a right click on entity 300 encodes as AC 02 01 00, because 300 needs two var-int
     * bytes.
     */
    public static final StreamCodec<ByteBuf, ConfirmActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ConfirmActionPayload::entityId,
            ByteBufCodecs.BOOL,     ConfirmActionPayload::confirmed,
            ByteBufCodecs.BOOL,     ConfirmActionPayload::isRelease,
            ConfirmActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
