/*
 * Starts the shared test server with its client part once, in the static initializer, so
 * Minecraft.getInstance() has a level and Dev as its local player before any test runs. The tests
 * drive the real client input path: a command or an item use on the server, one server tick so the
 * client receives the result, then synthetic mouse moves, presses and typed characters through
 * mouseHandler and keyboardHandler. Results are checked in the saved config files, in the open
 * screen, in the server's tick-rate state and in the registration events the loader kept from the
 * client start. All tests share one server, player and run folder, so tests that open a screen
 * close it again before ending.
 */
package cn.lanvovik.reverse_mc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import cn.lanvovik.reverse_mc.TestServer;
import cn.lanvovik.reverse_mc.attachment.ModAttachments;
import cn.lanvovik.reverse_mc.block.ModBlocks;
import cn.lanvovik.reverse_mc.block.PlacedSuitcaseBlock;
import cn.lanvovik.reverse_mc.block.entity.ModBlockEntities;
import cn.lanvovik.reverse_mc.client.handbook.RainstormHandbookScreen;
import cn.lanvovik.reverse_mc.client.renderer.HatRenderLayer;
import cn.lanvovik.reverse_mc.config.BlacklistJsonUtil;
import cn.lanvovik.reverse_mc.config.StormBehaviorConfig;
import cn.lanvovik.reverse_mc.config.SuitcaseWorldConfig;
import cn.lanvovik.reverse_mc.config.WheelConfig;
import cn.lanvovik.reverse_mc.entity.ModEntities;
import cn.lanvovik.reverse_mc.item.ModItems;
import cn.lanvovik.reverse_mc.screen.ModMenuTypes;
import cn.lanvovik.reverse_mc.screen.StormBlacklistScreen;
import cn.lanvovik.reverse_mc.screen.SuitcaseConfirmScreen;
import cn.lanvovik.reverse_mc.screen.WheelAdjustScreen;
import cn.lanvovik.reverse_mc.storm.ModParticles;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import org.junit.jupiter.api.Test;

/** The loader with a client (Dev is its local player): the client start's registrations, and the screens driven by mouse and keyboard. */
class ClientWiringTest {
    static { TestServer.start(true); }

    /**
     * Read again on every call, because the open screen and the player change as the tests run.
     */
    private static Minecraft mc() { return Minecraft.getInstance(); }

    /**
     * Moves the cursor first so the press lands at (x, y), then sends a press and a matching
     * release, so no button stays held for the next click.
     */
    private static void click(double x, double y) { // a left click
        mc().mouseHandler.onMove(x, y, -1);
        mc().mouseHandler.onPress(1L, 0, 1, 0);
        mc().mouseHandler.onPress(1L, 0, 0, 0);
    }

    /** Clicks the open screen's widget whose message is the given translation key. */
    private static void click(String key) {
        // Every child is cast to AbstractWidget, so a screen with a non-widget child throws here.
        // The match on the message text is exact, and orElseThrow fails the test when no widget
        // carries that text.
        AbstractWidget w = mc().screen.children().stream().map(AbstractWidget.class::cast)
                .filter(c -> c.getMessage().getString().equals(key)).findFirst().orElseThrow();
        // Aims 6 pixels in from the right edge and 5 down from the top. For a widget at x=100 with
        // width 80, the click lands at x=174, y+5, inside any widget wider than 6 and taller than
        // 5.
        click(w.getX() + w.getWidth() - 6, w.getY() + 5);
    }

    /**
     * Sends each UTF-16 char of the text as one charTyped event, in order, with no key presses, so
     * only a focused text field takes it.
     */
    private static void type(String text) {
        text.chars().forEach(c -> mc().keyboardHandler.charTyped(1L, c, 0));
    }

    @Test
    void configScreenSavesBlacklistSuitcaseAndWheel() throws Exception {
        // Removes the three config files first, so the contents checked below come only from this
        // test's saves.
        for (Path p : new Path[]{BlacklistJsonUtil.FILE, SuitcaseWorldConfig.FILE, WheelConfig.FILE}) Files.deleteIfExists(p);
        ServerPlayer player = TestServer.player();
        // Sets the server's values that the config command sends with the screen. The snapshot
        // check below shows that they reached the client.
        StormBehaviorConfig.save(false, true);
        TestServer.runAs(player, "reverse config");
        // One tick delivers the screen-opening message to the client.
        TestServer.tick(1);
        assertInstanceOf(StormBlacklistScreen.class, mc().screen);
        assertEquals(new StormBehaviorConfig.Snapshot(false, true), StormBehaviorConfig.clientSnapshot());

        click(30, 105); // the left search box
        type("cobblestone");
        click(60, 130); // its first row moves to the blacklist
        // The file is read right after the click returns, with no tick in between, so the save
        // must already be written by then.
        click("gui.reverse_mc.blacklist.save");
        assertTrue(Files.readString(BlacklistJsonUtil.FILE).contains("minecraft:cobblestone"));

        click(374, 50); // the suitcase tab
        click(320, 110); // "yes" on its first row: no storm in the suitcase world
        click("gui.reverse_mc.blacklist.save");
        // Spaces are stripped before matching, so both compact and spaced JSON pass.
        assertTrue(Files.readString(SuitcaseWorldConfig.FILE).replace(" ", "").contains("\"noStorm\":true"));

        click("gui.reverse_mc.wheel_adjust.entry");
        assertInstanceOf(WheelAdjustScreen.class, mc().screen);
        // Takes the screen's first child as the radius slider, so the order in which the screen
        // adds its widgets matters here.
        AbstractWidget radius = (AbstractWidget) mc().screen.children().get(0);
        click(radius.getX() + 4, radius.getY() + 5); // the radius slider to its minimum
        mc().keyboardHandler.keyPress(1L, 256, 0, 1, 0); // Esc saves and returns to the config screen
        assertInstanceOf(StormBlacklistScreen.class, mc().screen);
        // The expected text is built with Java's default number formatting. A float constant
        // prints with a decimal point (1.5f gives "1.5"), so the file must write the number the
        // same way.
        assertTrue(Files.readString(WheelConfig.FILE).replace(" ", "").contains("\"radius\":" + WheelConfig.MIN_RADIUS));
        // Closes the screen so the next test in this JVM starts with none open.
        mc().setScreen(null);
    }

    @Test
    void handbookOpensFromTheItemAndSearchFilters() {
        Minecraft mc = mc();
        // The item is set on the server's player only. The client's copy arrives after the tick
        // below.
        TestServer.player().setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.RAINSTORM_HANDBOOK.get()));
        TestServer.tick(1); // the server's inventory reaches the client's player
        // Calls the client-side item's use directly, not through the interaction path, and expects
        // that call alone to open the handbook screen.
        mc.player.getMainHandItem().getItem().use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        RainstormHandbookScreen book = assertInstanceOf(RainstormHandbookScreen.class, mc.screen);
        click(book.guiX() + 20, book.listTop() + 30); // the second category row: weapons (no hand-written entries ship)
        // The entry count before searching, the baseline for the filter check.
        int all = book.filtered.size();
        AbstractWidget search = (AbstractWidget) book.children().get(0);
        // Clicking inside the search box focuses it, so the characters typed next go into it.
        click(search.getX() + 2, search.getY() + 2);
        type("flamberge");
        // The message shows the count before and after, as "all -> filtered".
        assertTrue(book.filtered.size() < all && !book.filtered.isEmpty(), all + " -> " + book.filtered.size());
        assertTrue(book.filtered.stream().allMatch(e -> e.matches("flamberge")));
        mc.setScreen(null);
    }

    @Test
    void confirmScreenAnswerUnfreezesTheServer() {
        MinecraftServer server = TestServer.start();
        ServerPlayer player = TestServer.player();
        // Creates the mob and places it one block from the player on x, within reach for the
        // suitcase use.
        LivingEntity mob = ModEntities.KABANKELU.get().create(player.serverLevel());
        mob.moveTo(player.getX() + 1, player.getY(), player.getZ());
        player.serverLevel().addFreshEntity(mob);
        ItemStack suitcase = new ItemStack(ModItems.SUITCASE.get());
        // Using the suitcase on a mob freezes the server's tick rate until the player answers, as
        // the next line asserts.
        suitcase.getItem().interactLivingEntity(suitcase, player, mob, InteractionHand.MAIN_HAND);
        assertFalse(server.tickRateManager().runsNormally());
        // One tick lets the client receive the request and open the confirm screen.
        TestServer.tick(1);
        assertInstanceOf(SuitcaseConfirmScreen.class, mc().screen);
        click(200, 100); // left click: no
        assertNull(mc().screen);
        // After the answer, one more tick lets the server act on it and run normally again.
        TestServer.tick(1);
        assertTrue(server.tickRateManager().runsNormally());
        // A "no" leaves the mob in the player's level.
        assertSame(player.serverLevel(), mob.level());

        ServerLevel inside = server.getLevel(PlacedSuitcaseBlock.SUITCASE_DIM);
        LivingEntity guest = ModEntities.KABANKELU.get().create(inside);
        guest.moveTo(0.5, 65, 2.5);
        inside.addFreshEntity(guest);
        player.teleportTo(inside, 0.5, 65, 0.5, 0, 0);
        // Gives the player a return dimension as a plain id string, as if they had entered the
        // suitcase world from the overworld.
        player.setData(ModAttachments.RETURN_DIM, "minecraft:overworld");
        suitcase.getItem().interactLivingEntity(suitcase, player, guest, InteractionHand.MAIN_HAND);
        TestServer.tick(1);
        assertInstanceOf(SuitcaseConfirmScreen.class, mc().screen);
        // A press and then a release of the same key. The comment on the next line says that the
        // release is what answers.
        mc().keyboardHandler.keyPress(1L, 65, 0, 1, 0);
        mc().keyboardHandler.keyPress(1L, 65, 0, 0, 0); // letting go of any key lets it out
        assertNull(mc().screen);
        TestServer.tick(1);
        assertTrue(server.tickRateManager().runsNormally());
        // Passes only when no entity of the guest's type remains within 8 blocks of the guest's
        // box.
        assertTrue(inside.getEntitiesOfClass(LivingEntity.class, guest.getBoundingBox().inflate(8), e -> e.getType() == guest.getType()).isEmpty());
    }

    @Test
    void suitcaseTripGivesTheSoundBackWhenItEnds() {
        ServerPlayer player = TestServer.player();
        ServerLevel overworld = TestServer.start().overworld();
        player.teleportTo(overworld, 0.5, 72, 0.5, 0, 0);
        BlockPos pos = new BlockPos(3, 71, 3);
        // Flag 3 both updates neighbours and sends the change to clients, so the opened suitcase
        // is a real, visible block before it is used.
        overworld.setBlock(pos, ModBlocks.PLACED_SUITCASE.get().defaultBlockState().setValue(PlacedSuitcaseBlock.OPENED, true), 3);
        List<Float> gains = new ArrayList<>();
        // Records every gain handed to the low-pass applier in order, so the test can check both
        // the muffled value and the final one.
        SoundEngineLowPass.setApplier(gains::add);
        // Uses the block with an empty hand, aiming at its top face, as the player.
        overworld.getBlockState(pos).useWithoutItem(overworld, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        TestServer.tick(200); // covered, held until the new world is ready, revealed
        assertSame(PlacedSuitcaseBlock.SUITCASE_DIM, player.level().dimension());
        // List.contains uses Float.equals, so the gain must be exactly 0.05F.
        assertTrue(gains.contains(0.05F), "muffled while covered");
        // The last recorded gain must be exactly 1.0F.
        assertEquals(1.0F, gains.get(gains.size() - 1), "and clear again after the trip");
    }

    @Test
    void clientStartRegistersScreensKeysRenderersLayersParticlesAndHud() throws Exception {
        // Both mod menu types must have a screen factory registered at client start.
        assertTrue(FMLLoader.clientEvent(RegisterMenuScreensEvent.class).getScreens().keySet()
                .containsAll(List.of(ModMenuTypes.SUITCASE.get(), ModMenuTypes.FLOPPY_DISK_PRINTING_STAND.get())));
        List<KeyMapping> keys = FMLLoader.clientEvent(RegisterKeyMappingsEvent.class).getMappings();
        // Exactly three mappings: the two named here and one more.
        assertTrue(keys.size() == 3 && keys.containsAll(List.of(FlambergeKeyMappings.WHEEL_KEY.get(), FlambergeKeyMappings.SKILL_KEY.get()))); // and Red38's fire key
        EntityRenderersEvent.RegisterRenderers renderers = FMLLoader.clientEvent(EntityRenderersEvent.RegisterRenderers.class);
        // Each entity type in the reverse_mc namespace must have a renderer, and a failure names
        // the missing id.
        for (ResourceLocation id : BuiltInRegistries.ENTITY_TYPE.keySet())
            if (id.getNamespace().equals("reverse_mc")) assertTrue(renderers.getEntityRenderers().containsKey(BuiltInRegistries.ENTITY_TYPE.get(id)), id.toString());
        assertTrue(renderers.getBlockEntityRenderers().containsKey(ModBlockEntities.PLACED_SUITCASE.get()));
        EntityRenderersEvent.AddLayers layers = FMLLoader.clientEvent(EntityRenderersEvent.AddLayers.class);
        // setAccessible lets the test read the renderer's private layer list. If the field has
        // another name, NoSuchFieldException fails the test.
        Field field = LivingEntityRenderer.class.getDeclaredField("layers");
        field.setAccessible(true);
        // The wide and slim player renderers and the armor stand renderer must each carry a
        // HatRenderLayer.
        for (Object r : List.of(layers.getSkin(PlayerSkin.Model.WIDE), layers.getSkin(PlayerSkin.Model.SLIM), layers.getRenderer(EntityType.ARMOR_STAND)))
            assertTrue(((List<?>) field.get(r)).stream().anyMatch(HatRenderLayer.class::isInstance));
        assertTrue(FMLLoader.clientEvent(RegisterParticleProvidersEvent.class).getProviders().keySet().containsAll(List.of(ModParticles.PIGEON_BLACK.get(),
                ModParticles.PIGEON_WHITE.get(), ModParticles.PIGEON_BLACK_COLLAPSE.get(), ModParticles.PIGEON_WHITE_COLLAPSE.get(),
                ModParticles.CUSTOM_STORM_RAIN.get(), ModParticles.PIGEON_RING.get())));
        // assertEquals on lists also checks order, so each mod layer must sit at this exact place
        // among the vanilla layers.
        List<String> gui = FMLLoader.clientEvent(RegisterGuiLayersEvent.class).getLayers().stream().map(l -> l.name().toString()).toList();
        assertEquals(List.of("minecraft:crosshair", "minecraft:hotbar", "reverse_mc:flamberge_hint", "minecraft:air_level", "reverse_mc:storm_hud",
                "reverse_mc:storm_popup", "reverse_mc:mask_glitch", "reverse_mc:suitcase_transition_fx"), gui);
        GuiGraphics graphics = new GuiGraphics(mc(), mc().renderBuffers().bufferSource());
        // Renders each registered layer once with the live timer. This part passes as long as none
        // of them throws.
        for (RegisterGuiLayersEvent.NamedLayer l : FMLLoader.clientEvent(RegisterGuiLayersEvent.class).getLayers()) l.layer().render(graphics, mc().getTimer());
    }
}
