// Stand-in for Forge's ModList: the mods the loader found, plus minecraft and forge.
package net.minecraftforge.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ModList {
    private static final List<ModInfo> MODS = new CopyOnWriteArrayList<>(List.of(new ModInfo("minecraft"), new ModInfo("forge")));

    private ModList() {
    }

    /**
     * Static in this stub, unlike Forge, where the list is read through ModList.get().
     */
    public static List<ModInfo> getMods() {
        return List.copyOf(MODS);
    }

    public static void add(String modId) {
        if (MODS.stream().noneMatch(mod -> mod.getModId().equals(modId))) {
            MODS.add(new ModInfo(modId));
        }
    }

    public static final class ModInfo {
        private final String modId;

        private ModInfo(String modId) {
            this.modId = modId;
        }

        public String getModId() {
            return modId;
        }
    }
}
