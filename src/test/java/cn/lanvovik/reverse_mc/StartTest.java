/*
 * A single test starts the test server, then checks what the mod registered: registry entries, an
 * item identity, a creative-tab entry, a payload, a command and a damage type. It also checks the
 * suitcase dimension's height range and that the nether and end levels exist. It then ticks once
 * and checks the overworld's clock, the storm schedule and the handbook grant. Finally it freezes
 * the tick rate to show that a tick no longer advances game time.
 */
package cn.lanvovik.reverse_mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.network.Stage16BanViolationPayload;
import cn.lanvovik.reverse_mc.storm.StormData;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

/** The start as the example runs it: what the mod registers, the server's levels, and ticks reaching its subscribers. */
class StartTest {
    /**
     * Builds a reverse_mc-namespaced id for registry and key lookups.
     */
    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("reverse_mc", path); }

    @Test
    void startRegistersTheModAndTicksReachItsSubscribers() {
        MinecraftServer server = TestServer.start();
        // Each of the four registries must hold at least one reverse_mc key; the registry's string
        // names it if the assertion fails.
        for (Registry<?> r : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE, NeoForgeRegistries.ATTACHMENT_TYPES))
            assertTrue(r.keySet().stream().anyMatch(k -> k.getNamespace().equals("reverse_mc")), r.toString());
        assertSame(ModItems.HOFFMANN_KNOT.get(), BuiltInRegistries.ITEM.get(id("hoffmann_knot")));
        assertTrue(FMLLoader.creativeTabs().get(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id("magic_suitcase_tab")))
                .stream().anyMatch(s -> s.is(ModItems.SUITCASE.get())));
        // A payload built with 3 must come back from PayloadRegistrar.transfer equal to the one
        // sent.
        assertEquals(new Stage16BanViolationPayload(3), PayloadRegistrar.transfer(new Stage16BanViolationPayload(3), false, TestServer.player(), false));
        assertNotNull(server.getCommands().getDispatcher().getRoot().getChild("reverse"));

        ServerLevel suitcase = server.getLevel(PlacedSuitcaseBlock.SUITCASE_DIM);
        // The suitcase dimension's build range runs from 0 up to 256.
        assertEquals(0, suitcase.getMinBuildHeight());
        assertEquals(256, suitcase.getMaxBuildHeight());
        assertNotNull(server.getLevel(Level.NETHER));
        assertNotNull(server.getLevel(Level.END));
        assertTrue(server.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).containsKey(id("storm_backtrack")));

        ServerLevel overworld = server.overworld();
        long time = overworld.getGameTime();
        // After one tick the game time is time + 1, which the storm check below builds on.
        TestServer.tick(1);
        assertEquals(time + 1, overworld.getGameTime());
        assertEquals(time + 1 + 12000L, StormData.get(overworld).getNextStormScheduledTick()); // LevelTickEvent.Post: no storm before day 20
        assertTrue(TestServer.player().getInventory().items.stream().anyMatch(s -> s.is(ModItems.RAINSTORM_HANDBOOK.get()))); // PlayerTickEvent.Post
        // With the tick rate frozen, a further tick must leave game time at time + 1; unfreezing
        // afterwards leaves the server ticking again.
        server.tickRateManager().setFrozen(true);
        TestServer.tick(1);
        assertEquals(time + 1, overworld.getGameTime());
        server.tickRateManager().setFrozen(false);
    }
}
