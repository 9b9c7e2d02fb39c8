// Stand-in for Forge's FMLPaths: the directories the launcher sets.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    /**
     * A relative path in this stub; Forge places it under the game directory.
     */
    private Path path = Path.of("config");

    public Path get() {
        return path;
    }

    void set(Path path) {
        this.path = path;
    }
}
