/*
 * Carries an actor id, a skill id, two world-space points named anchor and origin, and a start
 * flag as one packet under reverse_mc:apple_skill_anchor. A hand-written codec turns it into bytes
 * and back.
 */
package cn.lanvovik.reverse_mc.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AppleSkillAnchorPayload(
        int actorId,
        int skillId,
        double anchorX, double anchorY, double anchorZ,
        double originX, double originY, double originZ,
        boolean start) implements CustomPacketPayload {

    public static final Type<AppleSkillAnchorPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("reverse_mc", "apple_skill_anchor"));

    /**
     * Decode must read the fields in exactly the order encode writes them: two var-ints, then six
     * doubles, then one boolean. Reordering only one side shifts every later field and silently
     * corrupts the coordinates.
     */
    public static final StreamCodec<ByteBuf, AppleSkillAnchorPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public AppleSkillAnchorPayload decode(ByteBuf buf) {
            // A var-int takes 1 to 5 bytes depending on its magnitude: an id such as 3 fits in one
            // byte, while any negative int takes five.
            int actorId = ByteBufCodecs.VAR_INT.decode(buf);
            int skillId = ByteBufCodecs.VAR_INT.decode(buf);
            // Each double is a fixed 8 bytes, so with one-byte ids the body is 1 + 1 + 48 + 1 = 51
            // bytes.
            double anchorX = ByteBufCodecs.DOUBLE.decode(buf);
            double anchorY = ByteBufCodecs.DOUBLE.decode(buf);
            double anchorZ = ByteBufCodecs.DOUBLE.decode(buf);
            double originX = ByteBufCodecs.DOUBLE.decode(buf);
            double originY = ByteBufCodecs.DOUBLE.decode(buf);
            double originZ = ByteBufCodecs.DOUBLE.decode(buf);
            boolean start = ByteBufCodecs.BOOL.decode(buf);
            return new AppleSkillAnchorPayload(actorId, skillId, anchorX, anchorY, anchorZ,
                    originX, originY, originZ, start);
        }

        @Override
        public void encode(ByteBuf buf, AppleSkillAnchorPayload p) {
            ByteBufCodecs.VAR_INT.encode(buf, p.actorId());
            ByteBufCodecs.VAR_INT.encode(buf, p.skillId());
            ByteBufCodecs.DOUBLE.encode(buf, p.anchorX());
            ByteBufCodecs.DOUBLE.encode(buf, p.anchorY());
            ByteBufCodecs.DOUBLE.encode(buf, p.anchorZ());
            ByteBufCodecs.DOUBLE.encode(buf, p.originX());
            ByteBufCodecs.DOUBLE.encode(buf, p.originY());
            ByteBufCodecs.DOUBLE.encode(buf, p.originZ());
            ByteBufCodecs.BOOL.encode(buf, p.start());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
