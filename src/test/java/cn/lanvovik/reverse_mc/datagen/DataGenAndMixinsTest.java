/*
 * Two checks. The first loads the mod and gathers data providers, which must be exactly the
 * recipe, block-state and item-model providers, in that order. The second walks the mixin source
 * folder for files that contain "@Mixin(" and sorts their dotted names into client ones (under
 * client.) and common ones. It then requires reverse_mc.mixins.json to name the same package and
 * to list exactly those sets under "client" and "mixins".
 */
package cn.lanvovik.reverse_mc.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.data.DataProvider;
import net.neoforged.fml.loading.FMLLoader;
import org.junit.jupiter.api.Test;

class DataGenAndMixinsTest {
    @Test
    void gatherDataAddsTheThreeProviders() {
        // The loader is loaded before gatherData is called.
        FMLLoader.load(false);
        List<DataProvider> providers = FMLLoader.gatherData(Path.of("target", "generated-data"));
        // List equality also checks order, so the providers must be added recipe first, item
        // models last.
        assertEquals(List.of(ModRecipeProvider.class, ModBlockStateProvider.class, ModItemModelProvider.class),
                providers.stream().map(Object::getClass).toList());
    }

    @Test
    void mixinConfigListsEveryMixinOnItsSide() throws Exception {
        // The path is relative to the working directory the tests run in.
        Path root = Path.of("src/main/java/cn/lanvovik/reverse_mc/mixin");
        Set<String> common = new TreeSet<>(), client = new TreeSet<>();
        try (Stream<Path> files = Files.walk(root)) {
            // Casting the method reference to Iterable lets the stream be walked with a for-each
            // loop inside the try-with-resources.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                if (!Files.readString(f).contains("@Mixin(")) continue;
                // E.g. client/FooMixin.java becomes client.FooMixin, relative to the mixin package
                // root.
                String name = root.relativize(f).toString().replace(".java", "").replace('/', '.');
                (name.startsWith("client.") ? client : common).add(name);
            }
        }
        JsonObject config;
        // The config is read as UTF-8 from the classpath root.
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/reverse_mc.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        assertEquals("cn.lanvovik.reverse_mc.mixin", config.get("package").getAsString());
        // TreeSet equality ignores order, so only missing or extra names fail.
        assertEquals(common, names(config, "mixins"));
        assertEquals(client, names(config, "client"));
    }

    /**
     * Collects the strings of the config's array under key into a sorted set for comparison.
     */
    private static Set<String> names(JsonObject config, String key) {
        Set<String> out = new TreeSet<>();
        config.getAsJsonArray(key).forEach(e -> out.add(e.getAsString()));
        return out;
    }
}
