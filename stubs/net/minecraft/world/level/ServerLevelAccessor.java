// Stand-in for Minecraft's ServerLevelAccessor: a server-side level view (spawn rules, finalizeSpawn).
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
    /**
     * The server level (vanilla declares ServerLevel). Generic so that, under Java 17, the mod's
     * {@code getLevel() instanceof ServerLevel sl} still compiles while passing it where a
     * ServerLevel is expected infers ServerLevel.
     */
    <L extends Level> L getLevel();
}
