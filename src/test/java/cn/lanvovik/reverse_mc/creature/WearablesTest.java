package cn.lanvovik.reverse_mc.creature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.mixin.PlayerUmbrellaLightMixin;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Job 31: the hat's effects, the Elchgeweih's thaw, and the light block that follows a held equilibrium umbrella. */
class WearablesTest {
    /** A player whose synched data gets what PlayerUmbrellaLightMixin injects at the tail of Player.defineSynchedData (the stand-in applies no mixins). */
    private static ServerPlayer umbrellaPlayer(MinecraftServer server, ServerLevel level) {
        return new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Holder")) {
            @Override
            protected void defineSynchedData(SynchedEntityData.Builder builder) {
                super.defineSynchedData(builder);
                try {
                    Method inject = PlayerUmbrellaLightMixin.class.getDeclaredMethod("reverseMC$defineUmbrellaLight", SynchedEntityData.Builder.class, CallbackInfo.class);
                    inject.setAccessible(true);
                    inject.invoke(new PlayerUmbrellaLightMixin() {}, builder, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    @Test
    void hatElchgeweihAndUmbrella() {
        MinecraftServer server = TestServer.start();
        ServerLevel level = server.overworld();
        ServerPlayer dev = TestServer.player();
        dev.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.HAT.get()));
        dev.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ELCHGEWEIH.get()));
        dev.setTicksFrozen(100);
        TestServer.tick(1);
        assertEquals(1, dev.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier(), "the hat gives Resistance II");
        assertFalse(dev.hasEffect(MobEffects.DAMAGE_BOOST), "Strength only in rain");
        assertEquals(0, dev.getTicksFrozen(), "the Elchgeweih thaws its wearer");
        level.setWeatherParameters(0, 6000, true, false);
        TestServer.tick(25);
        assertEquals(1, dev.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier(), "the hat gives Strength II in rain");

        for (int x = -2; x <= 8; x++) level.setBlock(new BlockPos(x, 63, 10), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer holder = umbrellaPlayer(server, level);
        holder.moveTo(0.5, 64, 10.5);
        level.addFreshEntity(holder);
        holder.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.EQUILIBRIUM_UMBRELLA.get()));
        TestServer.tick(1);
        assertTrue(level.getBlockState(new BlockPos(0, 64, 10)).is(Blocks.LIGHT), "a light at the holder");
        holder.moveTo(5.5, 64, 10.5);
        TestServer.tick(1);
        assertTrue(level.getBlockState(new BlockPos(5, 64, 10)).is(Blocks.LIGHT), "the light follows");
        assertTrue(level.getBlockState(new BlockPos(0, 64, 10)).isAir(), "the old light goes");
        holder.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        TestServer.tick(1);
        assertTrue(level.getBlockState(new BlockPos(5, 64, 10)).isAir(), "put away, the light goes");
    }
}
