// Stand-in for Minecraft's LootParams: what a loot table is rolled for (here only the level, whose random rolls it).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;

    private LootParams(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) { this.level = level; }

        public LootParams create(LootContextParamSet paramSet) { return new LootParams(level); }
    }
}
