// Stand-in for the mod loader's side marker: which half of the game this JVM runs.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
