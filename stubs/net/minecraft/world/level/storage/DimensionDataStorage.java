// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData by name, read from and saved to <name>.dat (gzipped NBT).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    /** With a null folder the data lives in memory only. */
    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    /** The data under this name: already loaded, or read from its file; null when there is neither. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && dataFolder != null) {
            Path file = dataFolder.resolve(name + ".dat");
            if (Files.exists(file)) {
                try {
                    CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                    // The factory's data-fixer type is not applied here; Minecraft's upgrades old
                    // files with it before deserializing.
                    data = factory.deserializer().apply(root.getCompound("data"), registries);
                } catch (IOException e) {
                    // A read error throws here, while Minecraft's logs it and treats the data as
                    // absent.
                    throw new UncheckedIOException("Could not read saved data " + file, e);
                }
                cache.put(name, data);
            }
        }
        return (T) data;
    }

    /** Writes every changed SavedData to its file. */
    public synchronized void save() {
        if (dataFolder == null) return;
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.isDirty()) continue;
            // Only the data tag is written here; Minecraft's also stores the game's data version
            // beside it.
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(root, dataFolder.resolve(e.getKey() + ".dat"));
            } catch (IOException ex) {
                // A write error throws here; Minecraft's logs it and goes on.
                throw new UncheckedIOException("Could not save data " + e.getKey(), ex);
            }
            data.setDirty(false);
        }
    }
}
