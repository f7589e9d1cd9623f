// Stand-in for FML's FMLPaths: the game folders, under the run folder (system property fml.gameDir, default "run").
package net.neoforged.fml.loading;

import java.nio.file.Path;

/**
 * Paths are resolved on each call from fml.gameDir; FML fixes them once at launch.
 */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() {
        return Path.of(System.getProperty("fml.gameDir", "run")).resolve(relative).toAbsolutePath();
    }
}
