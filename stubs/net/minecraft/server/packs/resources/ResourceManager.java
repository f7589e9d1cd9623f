// Stand-in for Minecraft's ResourceManager: resources looked up on the classpath under one root ("assets" or "data"), as <root>/<namespace>/<path>.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft, which reads from its loaded resource packs, this stub looks everything up
 * through its class loader. getResource gives the first classpath match. listResources walks each
 * classpath copy of the root that is a directory or a jar, skips any other kind of URL, and keys
 * each file by the id its path parses to.
 */
public class ResourceManager {
    private final String root;
    private final ClassLoader loader = ResourceManager.class.getClassLoader();

    public ResourceManager(String root) { this.root = root; }

    public Optional<Resource> getResource(ResourceLocation id) {
        URL url = loader.getResource(root + "/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    /** Every file under <root>/<namespace>/<path>/ (any namespace) whose id passes the filter. */
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = loader.getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    listDirectory(Path.of(url.toURI()), path, filter, found);
                } else if (url.getProtocol().equals("jar")) {
                    listJar(((JarURLConnection) url.openConnection()).getJarFile(), path, filter, found);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not list resources under " + root, e);
        }
        return found;
    }

    private void listDirectory(Path rootDir, String path, Predicate<ResourceLocation> filter,
                               Map<ResourceLocation, Resource> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(rootDir)) {
            for (Path nsDir : (Iterable<Path>) namespaces::iterator) {
                Path start = nsDir.resolve(path);
                if (!Files.isDirectory(start)) continue;
                String namespace = nsDir.getFileName().toString();
                try (Stream<Path> files = Files.walk(start)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        if (!Files.isRegularFile(file)) continue;
                        String rel = nsDir.relativize(file).toString().replace('\\', '/');
                        add(namespace, rel, filter, found);
                    }
                }
            }
        }
    }

    private void listJar(JarFile jar, String path, Predicate<ResourceLocation> filter,
                         Map<ResourceLocation, Resource> found) {
        String prefix = root + "/";
        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            if (entry.isDirectory() || !name.startsWith(prefix)) continue;
            String rest = name.substring(prefix.length());
            int slash = rest.indexOf('/');
            if (slash < 0) continue;
            String rel = rest.substring(slash + 1);
            if (rel.startsWith(path + "/")) add(rest.substring(0, slash), rel, filter, found);
        }
    }

    private void add(String namespace, String rel, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> found) {
        ResourceLocation id = ResourceLocation.tryParse(namespace + ":" + rel);
        if (id == null || !filter.test(id)) return;
        getResource(id).ifPresent(r -> found.put(id, r));
    }
}
