// Stand-in for the game's game modes.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The mode with this name, or null. */
    public static GameType byName(String name) {
        for (GameType type : values()) {
            if (type.getName().equals(name)) return type;
        }
        // An unknown name gives null here, unlike the game, where this overload falls back to
        // survival.
        return null;
    }
}
