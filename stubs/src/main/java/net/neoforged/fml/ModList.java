// Stand-in for the mod loader's list of loaded mods; the host fills it before it loads the mods.
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static ModList current = new ModList(Set.of());
    private final Set<String> modIds;

    private ModList(Set<String> modIds) {
        this.modIds = Set.copyOf(modIds);
    }

    public static ModList get() {
        return current;
    }

    /** Host side: the mod ids that count as loaded from now on. */
    public static void set(Set<String> modIds) {
        current = new ModList(modIds);
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
