// Stand-in for Minecraft's ExperienceOrb: an experience orb added to a level.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public static void award(ServerLevel level, Vec3 pos, int amount) {
        // Ignores amount, unlike Minecraft, whose orbs carry that experience.
        ExperienceOrb orb = new ExperienceOrb(EntityType.EXPERIENCE_ORB, level);
        orb.setPos(pos.x, pos.y, pos.z);
        level.addFreshEntity(orb);
    }
}
