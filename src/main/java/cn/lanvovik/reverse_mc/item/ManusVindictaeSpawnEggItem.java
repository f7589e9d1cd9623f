/*
 * A spawn egg for the reinforced zombie. On a right-click against a block, the server picks a
 * spawn position, spawns the zombie and uses up one egg only if the spawn succeeds. The client
 * does nothing but swing. The entity type is fetched from its registry holder at each use.
 */
package cn.lanvovik.reverse_mc.item;

import cn.lanvovik.reverse_mc.entity.ModEntities;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * 曼斯幼犬复苏僵尸刷怪蛋：对方块右键生成 {@link ModEntities#MANUS_VINDICTAE_ZOMBIE}。
 * 实体类型在使用时才从注册表取出，因此注册物品时不需要实体类型已注册。
 */
public class ManusVindictaeSpawnEggItem extends Item {

    public ManusVindictaeSpawnEggItem(Properties properties) {
        super(properties);
    }

    /**
     * Ignores the stack and resolves the holder on every call, so it must only run after
     * registration has finished.
     */
    public EntityType<?> getType(ItemStack stack) {
        return ModEntities.MANUS_VINDICTAE_ZOMBIE.get();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // The client only swings; the server spawns.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;

        ItemStack stack = context.getItemInHand();
        BlockPos clicked = context.getClickedPos();
        Direction face = context.getClickedFace();
        // The clicked block's collision shape decides below whether the zombie spawns inside it or
        // beside it.
        BlockState state = level.getBlockState(clicked);
        // Same rule as vanilla spawn eggs: a block without collision (grass, snow layer) is
        // spawned into, otherwise the zombie goes on the clicked face.
        BlockPos spawnPos = state.getCollisionShape(level, clicked).isEmpty() ? clicked : clicked.relative(face);

        // A null result means the spawn failed. The last flag is true only when the top face of a
        // solid block is clicked: clicking stone at (0,64,0) from above gives spawnPos (0,65,0)
        // and true, while clicking grass at (0,65,0) spawns in place with false.
        if (getType(stack).spawn(serverLevel, stack, context.getPlayer(), spawnPos, MobSpawnType.SPAWN_EGG,
                true, !Objects.equals(clicked, spawnPos) && face == Direction.UP) != null) {
            // The egg is used up and a placement event is raised only after a successful spawn.
            stack.shrink(1);
            level.gameEvent(context.getPlayer(), GameEvent.ENTITY_PLACE, clicked);
        }
        // CONSUME is returned whether or not the spawn worked.
        return InteractionResult.CONSUME;
    }
}
