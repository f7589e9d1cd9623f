/*
 * Adds a boolean converting flag to every Zombie's synched entity data, defined as false when the
 * data is built. It also implements ZombieConvertingAccessor, so other code can read and set the
 * flag by casting a Zombie to that interface. Setting the flag on the server reaches clients
 * through the normal entity data sync.
 */
package cn.lanvovik.reverse_mc.mixin;

import cn.lanvovik.reverse_mc.entity.ZombieConvertingAccessor;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 给 {@link Zombie} 加一个同步数据 {@link #reverseMc$setConverting(boolean) isConverting flag}。
 * <p>
 * 数据通过 SynchedEntityData 自动同步到客户端，不需要自己写网络包。
 */
@Mixin(Zombie.class)
public abstract class ZombieConversionMixin implements ZombieConvertingAccessor {

    /**
     * defineId with Zombie.class takes the next free data id in Zombie's data. Zombie subclasses
     * inherit this key.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> DATA_REVERSE_MC_CONVERTING =
            SynchedEntityData.defineId(Zombie.class, EntityDataSerializers.BOOLEAN);

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void reverseMc$defineConvertingData(net.minecraft.network.syncher.SynchedEntityData.Builder builder, CallbackInfo ci) {
        // Without this definition, get and set on the key below would have no entry to use.
        builder.define(DATA_REVERSE_MC_CONVERTING, false);
    }

    @Override
    public boolean reverseMc$isConverting() {
        // Relies on the key defined in reverseMc$defineConvertingData above.
        return ((Entity) (Object) this).getEntityData().get(DATA_REVERSE_MC_CONVERTING);
    }

    @Override
    public void reverseMc$setConverting(boolean converting) {
        ((Entity) (Object) this).getEntityData().set(DATA_REVERSE_MC_CONVERTING, converting);
    }
}
