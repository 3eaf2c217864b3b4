// Stand-in for the host (Minecraft): finds data and asset files on the classpath, in folders or jars.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClasspathResources {
    private ClasspathResources() {}

    /** Every file under the top folder ("data" or "assets") whose path ends with the suffix, by path. */
    public static Map<String, URL> list(String top, String suffix) {
        Map<String, URL> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = ClasspathResources.class.getClassLoader().getResources(top);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    Path base = Paths.get(root.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(base.resolve(top))) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            String name = base.relativize(file).toString().replace('\\', '/');
                            if (name.endsWith(suffix)) {
                                found.put(name, file.toUri().toURL());
                            }
                        }
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    jar.stream().filter(e -> e.getName().startsWith(top + "/") && e.getName().endsWith(suffix)).forEach(e -> {
                        found.put(e.getName(), ClasspathResources.class.getClassLoader().getResource(e.getName()));
                    });
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
