// Stand-in for the game's registry lookup; saved data receives one but the mods read nothing from it.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider EMPTY = new Provider() {
        };
    }
}
