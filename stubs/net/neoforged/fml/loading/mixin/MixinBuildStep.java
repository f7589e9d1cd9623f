// Stand-in for the loader's mixin step: a build step (compile phase) applying the mod's mixins to the stand-ins in target/classes.
package net.neoforged.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Runs once per build, after the compiler: every class file in the classes folder (args[0]) goes through the Mixin
 * transformer with the config args[1], both its lists (the side is CLIENT), and each changed class is written back,
 * marked, so a later pass over an up-to-date build leaves it alone. The service it names is this class: its own
 * class provider, bytecode provider (class files read from the class path) and transformer provider.
 */
public class MixinBuildStep extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, ITransformerProvider {
    private static final String APPLIED = "Lnet/neoforged/fml/loading/mixin/MixinBuildStep$Applied;";
    private static IConsumer<MixinEnvironment.Phase> phases;

    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[0]);
        System.setProperty("mixin.service", MixinBuildStep.class.getName());
        MixinBootstrap.init();
        Mixins.addConfiguration(args[1]);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        phases.accept(MixinEnvironment.Phase.DEFAULT);
        MixinBuildStep service = (MixinBuildStep) MixinService.getService();
        IMixinTransformer transformer = service.getInternal(IMixinTransformerFactory.class).createTransformer();
        String mixinPackage = Mixins.getConfigs().iterator().next().getConfig().getMixinPackage().replace('.', '/');
        int changed = 0;
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String path = classes.relativize(file).toString().replace('\\', '/');
                if (path.startsWith(mixinPackage)) continue; // mixins are applied, never transformed
                byte[] bytes = Files.readAllBytes(file);
                if (applied(bytes)) continue;
                String name = path.substring(0, path.length() - ".class".length()).replace('/', '.');
                byte[] out = transformer.transformClassBytes(name, name, bytes);
                if (out == null || Arrays.equals(out, bytes)) continue;
                Files.write(file, mark(out));
                changed++;
            }
        }
        System.out.println("[mixin] applied " + args[1] + " to " + changed + " classes");
    }

    private static boolean applied(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        return node.invisibleAnnotations != null && node.invisibleAnnotations.stream().anyMatch(a -> a.desc.equals(APPLIED));
    }

    private static byte[] mark(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        if (node.invisibleAnnotations == null) node.invisibleAnnotations = new ArrayList<>();
        node.invisibleAnnotations.add(new AnnotationNode(APPLIED));
        ClassWriter writer = new ClassWriter(0);
        node.accept(writer);
        return writer.toByteArray();
    }

    // ---- the service ----

    @Override
    public String getName() { return "reverse_mc build"; }

    @Override
    public boolean isValid() { return true; }

    /** Keeps Mixin's way to advance the phase: the step moves it to DEFAULT once the config is added. */
    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> consumer) { phases = consumer; }

    @Override
    public IClassProvider getClassProvider() { return this; }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() { return this; }

    @Override
    public ITransformerProvider getTransformerProvider() { return this; }

    @Override
    public IClassTracker getClassTracker() { return null; }

    @Override
    public IMixinAuditTrail getAuditTrail() { return null; }

    @Override
    public Collection<String> getPlatformAgents() { return List.of(); }

    @Override
    public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

    @Override
    public InputStream getResourceAsStream(String name) { return loader().getResourceAsStream(name); }

    private static ClassLoader loader() { return MixinBuildStep.class.getClassLoader(); }

    // ---- class provider ----

    @Override
    @Deprecated
    public URL[] getClassPath() { return new URL[0]; }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException { return findClass(name, initialize); }

    // ---- bytecode provider ----

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }

    // ---- transformer provider: no other transformers run here ----

    @Override
    public Collection<ITransformer> getTransformers() { return List.of(); }

    @Override
    public Collection<ITransformer> getDelegatedTransformers() { return List.of(); }

    @Override
    public void addTransformerExclusion(String name) {}

    /** Mixin's global properties, kept in a plain map (registered in META-INF/services under stubs/). */
    public static class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();

        private record Key(String name) implements IPropertyKey {}

        @Override
        public IPropertyKey resolveKey(String name) { return new Key(name); }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name()); }

        @Override
        public void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) values.getOrDefault(((Key) key).name(), defaultValue); }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(((Key) key).name());
            return value == null ? defaultValue : value.toString();
        }
    }
}
