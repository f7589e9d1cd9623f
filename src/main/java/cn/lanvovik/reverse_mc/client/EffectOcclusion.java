/*
 * Client-side line-of-sight test that reports whether a solid-rendering block sits between the
 * camera and an effect anchor. It casts a collider ray that ignores fluids and ends just short of
 * the target. It reports occlusion only when the hit lands clearly before that end point and the
 * hit block's state renders solid.
 */
package cn.lanvovik.reverse_mc.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class EffectOcclusion {

    private EffectOcclusion() {
    }

    public static boolean anchorBlockedFromCamera(ClientLevel level, Vec3 cameraPos, Vec3 target, Entity viewer) {
        if (level == null || cameraPos == null || target == null || viewer == null) {
            return false;
        }
        Vec3 ray = target.subtract(cameraPos);
        double dist = ray.length();
        // A camera sitting on the target has no direction to normalise, so this case counts as
        // unblocked.
        if (dist < 0.0001) {
            return false;
        }
        Vec3 dir = ray.scale(1.0 / dist);
        // Ending the ray 0.2 blocks early keeps the anchor's own block from counting; for example,
        // a target 10 blocks away gives a 9.8 block ray.
        Vec3 to = target.subtract(dir.scale(0.2));
        ClipContext ctx = new ClipContext(cameraPos, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer);
        BlockHitResult hit = level.clip(ctx);
        if (hit.getType() == HitResult.Type.MISS) {
            return false;
        }
        double hitDistSq = hit.getLocation().distanceToSqr(cameraPos);
        double limitSq = to.distanceToSqr(cameraPos);
        // Hits within the small epsilon of the ray end count as reaching it, not as an
        // obstruction.
        if (hitDistSq + 0.001 >= limitSq) {
            return false;
        }
        return level.getBlockState(hit.getBlockPos()).isSolidRender(level, hit.getBlockPos());
    }
}
