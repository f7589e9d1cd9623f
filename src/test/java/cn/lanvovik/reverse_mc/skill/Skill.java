package cn.lanvovik.reverse_mc.skill;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Supplier;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.config.SkillCooldownConfig;
import cn.lanvovik.reverse_mc.entity.ManusVindictaeZombie;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.network.FlambergeUseSkillPayload;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** What the skill tests share: the joined player holding a weapon, a mob before it, payloads through the loopback. */
final class Skill {
    private Skill() {}

    static {
        TestServer.start();
        try {
            Files.deleteIfExists(SkillCooldownConfig.FILE); // the default cooldowns: another test class may have saved its own
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Loaded again after the delete so the tests see default cooldowns.
        SkillCooldownConfig.load();
    }

    static ServerPlayer hold(Supplier<? extends Item> item) {
        ServerPlayer p = TestServer.player();
        // A fresh stack replaces whatever the main hand held.
        p.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item.get()));
        return p;
    }

    /** A still zombie {@code dist} blocks north of the player, who looks at it. */
    static ManusVindictaeZombie mob(ServerPlayer p, double dist) {
        ManusVindictaeZombie mob = ModEntities.MANUS_VINDICTAE_ZOMBIE.get().create(p.level());
        // Minus z is north.
        mob.moveTo(p.getX(), p.getY(), p.getZ() - dist);
        // No AI and no gravity, so it stays where placed and the hit distances hold.
        mob.setNoAi(true);
        mob.setNoGravity(true);
        p.level().addFreshEntity(mob);
        // Aimed at its eyes so skills cast along the view find it.
        p.lookAt(EntityAnchorArgument.Anchor.EYES, mob.getEyePosition());
        return mob;
    }

    /** The client's skill key: the payload reaches the server as the loopback hands it on, then one tick runs it. */
    static void use(ServerPlayer p, int skill) { send(p, new FlambergeUseSkillPayload(skill)); }

    static void send(ServerPlayer p, CustomPacketPayload payload) {
        // Hands the payload on to its server handler; the tick then runs what the handler set
        // going.
        PayloadRegistrar.transfer(payload, false, p, true);
        TestServer.tick(1);
    }

    static <T> List<T> sent(ServerPlayer p, Class<T> type) {
        // Every payload the player got, in the order sent, narrowed to the type.
        return PacketDistributor.sentTo(p).stream().filter(type::isInstance).map(type::cast).toList();
    }

    static <T> T last(ServerPlayer p, Class<T> type) {
        List<T> all = sent(p, type);
        // Null when none of that type was sent.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
