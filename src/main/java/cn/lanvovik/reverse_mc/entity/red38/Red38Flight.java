/*
 * Each tick, this flight model turns throttle, strafe and a target heading into speed, yaw, pitch
 * and bank, then blends the craft's motion toward its forward vector. The four fields carry over
 * between ticks, so the smoothing depends on tick running once per game tick. collision cuts
 * speed, and stop zeroes all four fields.
 */
package cn.lanvovik.reverse_mc.entity.red38;

import cn.lanvovik.reverse_mc.config.Red38Config;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class Red38Flight {
    private float speed;
    private float yawRate;
    private float pitchRate;
    private float bank;

    public void tick(Red38Entity craft, int throttle, int strafe, float targetYaw, float targetPitch, boolean flapping) {
        // Dividing by 20 turns the configured per-second rate into a per-tick amount.
        float maxSpeed = Red38Config.MAX_SPEED.get().floatValue() / 20.0F;
        float cruise = maxSpeed * (flapping ? 1.0F : 0.62F);
        float acceleration = Red38Config.ACCELERATION.get().floatValue() / 400.0F;
        // Braking pushes hardest at -2.5. Flapping gives 3.0 even without throttle, and plain
        // throttle gives 1.6. With ACCELERATION at 8, flapping adds 0.06 per tick.
        float input = throttle < 0 ? -2.5F : throttle > 0 || flapping ? flapping ? 3.0F : 1.6F : 0.0F;
        // Reverse speed is capped at 12% of the maximum.
        speed = Mth.clamp(speed + input * acceleration, -maxSpeed * 0.12F, maxSpeed);
        // Above cruise (62% of the maximum unless flapping), speed eases back 4% of the gap per
        // tick instead of snapping down.
        if (speed > cruise) speed = Mth.lerp(0.04F, speed, cruise);
        if (throttle == 0 && !flapping) speed *= 0.998F;

        float yawDifference = Mth.wrapDegrees(targetYaw - craft.getYRot());
        float maxTurn = Red38Config.TURN_RATE.get().floatValue() / 20.0F;
        float desiredTurn = Mth.clamp(yawDifference * 0.06F + strafe * maxTurn * 0.65F, -maxTurn, maxTurn);
        // Turning scales with speed: it reaches the full rate at 0.35 and up, and never drops
        // below 18% of it.
        desiredTurn *= Mth.clamp(Math.abs(speed) / 0.35F, 0.18F, 1.0F);
        yawRate = Mth.lerp(0.16F, yawRate, desiredTurn);
        craft.setYRot(craft.getYRot() + yawRate);

        float pitchLimit = Red38Config.PITCH_LIMIT.get().floatValue();
        float clampedPitch = Mth.clamp(targetPitch, -pitchLimit, pitchLimit);
        pitchRate = Mth.lerp(0.18F, pitchRate, Mth.clamp((clampedPitch - craft.getXRot()) * 0.10F, -1.8F, 1.8F));
        craft.setXRot(Mth.clamp(craft.getXRot() + pitchRate, -pitchLimit, pitchLimit));

        // Bank leans against the turn. A yawRate of 2 gives -36, and the result is clamped to ±48.
        float targetBank = Mth.clamp(-yawRate * 18.0F - strafe * 16.0F, -48.0F, 48.0F);
        bank = Mth.approach(bank, targetBank, Red38Config.ROLL_RATE.get().floatValue() / 20.0F);

        Vec3 desiredMotion = craft.forward().scale(speed);
        Vec3 current = craft.getDeltaMovement();
        craft.setDeltaMovement(current.lerp(desiredMotion, 0.18));
        craft.hasImpulse = true;
    }

    public float speed() {
        return speed;
    }

    public float bank() {
        return bank;
    }

    public void collision() {
        speed *= 0.30F;
    }

    public void stop() {
        speed = yawRate = pitchRate = bank = 0.0F;
    }
}
