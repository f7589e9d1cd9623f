// Stand-in for NeoForge's ModConfigSpec: typed values with defaults and ranges, loaded from and saved to a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Binds the spec to its file and reads it; values absent from the file keep their defaults. */
    public void load(Path file) {
        this.file = file;
        if (!Files.exists(file)) return;
        try (FileConfig config = FileConfig.of(file, TomlFormat.instance())) {
            config.load();
            for (ConfigValue<?> v : values) {
                Object raw = config.get(v.path);
                if (raw != null) v.setRaw(raw);
            }
        }
    }

    public void save() {
        if (file == null) return;
        CommentedConfig config = TomlFormat.newConfig();
        for (ConfigValue<?> v : values) config.set(v.path, v.get());
        try {
            Files.createDirectories(file.getParent());
            TomlFormat.instance().createWriter().write(config, file, com.electronwill.nightconfig.core.io.WritingMode.REPLACE);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> prefix = new ArrayList<>();

        /**
         * Ignores the text, whereas NeoForge keeps it for the next value defined and writes it
         * into the file as a comment; save() here writes no comments.
         */
        public Builder comment(String comment) { return this; }

        /**
         * The key is ignored here, whereas NeoForge keeps it for the next value defined.
         */
        public Builder translation(String key) { return this; }

        public Builder push(String name) {
            prefix.add(name);
            return this;
        }

        public Builder pop() {
            prefix.remove(prefix.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private String path(String name) {
            return prefix.isEmpty() ? name : String.join(".", prefix) + "." + name;
        }

        public BooleanValue define(String name, boolean def) { return add(new BooleanValue(path(name), def)); }

        public IntValue defineInRange(String name, int def, int min, int max) { return add(new IntValue(path(name), def, min, max)); }

        public DoubleValue defineInRange(String name, double def, double min, double max) { return add(new DoubleValue(path(name), def, min, max)); }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    public abstract static class ConfigValue<T> {
        final String path;
        private final T def;
        private T value;

        ConfigValue(String path, T def) {
            this.path = path;
            this.def = def;
            this.value = def;
        }

        public T get() { return value; }

        public void set(T value) { this.value = value; }

        /** A file value of the wrong type or out of range falls back to the default. */
        void setRaw(Object raw) {
            T read = convert(raw);
            value = read == null ? def : read;
        }

        abstract T convert(Object raw);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean def) { super(path, def); }

        @Override
        Boolean convert(Object raw) { return raw instanceof Boolean b ? b : null; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(String path, int def, int min, int max) {
            super(path, def);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            return raw instanceof Number n && n.intValue() >= min && n.intValue() <= max ? n.intValue() : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(String path, double def, double min, double max) {
            super(path, def);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null;
        }
    }
}
