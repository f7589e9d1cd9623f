/*
 * Checks four JSON-backed configs without starting a server. Most tests delete the file, load to
 * get defaults, set values, save, change them in memory again, then load and expect the saved
 * values to win, which shows that load replaces what is in memory. The blacklist and wheel tests
 * also write raw JSON to check the accepted file forms and the clamping on load. Files are removed
 * after the class because later test classes use the same run folder.
 */
package cn.lanvovik.reverse_mc.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Each JSON config: defaults with no file, then save and load back. */
class JsonConfigTest {
    private static final ResourceLocation STONE = ResourceLocation.withDefaultNamespace("stone");

    /** The run folder is shared with the other test classes: leave no config behind. */
    @AfterAll
    static void removeFiles() throws Exception {
        // deleteIfExists allows any of the files to be absent already.
        for (Path file : List.of(BlacklistJsonUtil.FILE, SkillCooldownConfig.FILE, SuitcaseWorldConfig.FILE, WheelConfig.FILE)) {
            Files.deleteIfExists(file);
        }
    }

    /**
     * Creates the parent folders first so writeString cannot fail on a missing folder. Folders
     * that already exist are left as they are.
     */
    private static void write(Path file, String json) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    @Test
    void blacklistDefaultsSaveAndBothFileForms() throws Exception {
        Files.deleteIfExists(BlacklistJsonUtil.FILE);
        BlockBlacklist.load();
        // With no file, the built-in defaults number three, one of them reverse_mc:sampler.
        assertEquals(3, BlockBlacklist.getBlacklist().size());
        assertTrue(BlockBlacklist.getBlacklist().contains(ResourceLocation.fromNamespaceAndPath("reverse_mc", "sampler")));

        BlockBlacklist.save(List.of(STONE, ResourceLocation.fromNamespaceAndPath("nope", "no_block")));
        BlockBlacklist.load();
        assertTrue(BlockBlacklist.getBlacklist().contains(STONE));
        // The unknown id is saved but must be gone after loading back.
        assertFalse(BlockBlacklist.getBlacklist().contains(ResourceLocation.fromNamespaceAndPath("nope", "no_block")));

        // The object form carries both the entries and the defaults the user removed.
        write(BlacklistJsonUtil.FILE, "{\"entries\":[\"minecraft:stone\",\"minecraft:no_block\"],"
                + "\"removedDefaults\":[\"reverse_mc:sampler\",\"reverse_mc:placed_suitcase\",\"reverse_mc:meteorological_pigeon\"]}");
        // minecraft:no_block is dropped on load, leaving only stone.
        assertEquals(Set.of(STONE), BlacklistJsonUtil.load().entries());

        // The plain array form holds entries only, so removedDefaults loads empty.
        write(BlacklistJsonUtil.FILE, "[\"minecraft:stone\", \"minecraft:no_block\"]");
        BlacklistJsonUtil.Data plain = BlacklistJsonUtil.load();
        assertEquals(Set.of(STONE), plain.entries());
        assertTrue(plain.removedDefaults().isEmpty());
    }

    @Test
    void cooldownDefaultsSaveAndLoad() throws Exception {
        Files.deleteIfExists(SkillCooldownConfig.FILE);
        SkillCooldownConfig.load();
        // With no file, an unset cooldown reads 0, no weapon is listed, and player lock reads as
        // on.
        assertEquals(0, SkillCooldownConfig.getConfiguredTicks("flamberge", 1));
        assertTrue(SkillCooldownConfig.configuredWeapons().isEmpty());
        assertTrue(SkillCooldownConfig.isLockPlayerEnabled("flamberge"));

        SkillCooldownConfig.setCooldownTicks("flamberge", 2, 240);
        SkillCooldownConfig.setUnlimitedCharge("flamberge", true);
        SkillCooldownConfig.save();
        // Changed after the save, so the load below has to put 240 back.
        SkillCooldownConfig.setCooldownTicks("flamberge", 2, 20);
        SkillCooldownConfig.load();
        assertEquals(240, SkillCooldownConfig.getConfiguredTicks("flamberge", 2));
        assertTrue(SkillCooldownConfig.isUnlimitedChargeEnabled("flamberge"));
    }

    @Test
    void suitcaseDefaultsSaveAndLoad() throws Exception {
        Files.deleteIfExists(SuitcaseWorldConfig.FILE);
        SuitcaseWorldConfig.load();
        assertTrue(SuitcaseWorldConfig.isPlayerInvincible());
        assertFalse(SuitcaseWorldConfig.isMobInvincible());
        assertTrue(SuitcaseWorldConfig.isSuitcaseCooldownEnabled());

        SuitcaseWorldConfig.setMobInvincible(true);
        SuitcaseWorldConfig.setStructureFloatEnabled(false);
        SuitcaseWorldConfig.save();
        SuitcaseWorldConfig.setMobInvincible(false);
        SuitcaseWorldConfig.setStructureFloatEnabled(true);
        SuitcaseWorldConfig.load();
        assertTrue(SuitcaseWorldConfig.isMobInvincible());
        assertFalse(SuitcaseWorldConfig.isStructureFloatEnabled());
    }

    @Test
    void wheelDefaultsSaveAndClampedLoad() throws Exception {
        Files.deleteIfExists(WheelConfig.FILE);
        WheelConfig.load();
        assertEquals(WheelConfig.DEFAULT_RADIUS, WheelConfig.getRadius());

        WheelConfig.setRadius(200f);
        WheelConfig.setCenterX(0.25f);
        WheelConfig.save();
        WheelConfig.setRadius(100f);
        WheelConfig.load();
        assertEquals(200f, WheelConfig.getRadius());
        assertEquals(0.25f, WheelConfig.getCenterX());

        // Only radius is given, and 1000 loads clamped to MAX_RADIUS.
        write(WheelConfig.FILE, "{\"radius\": 1000}");
        WheelConfig.load();
        assertEquals(WheelConfig.MAX_RADIUS, WheelConfig.getRadius());
    }
}
