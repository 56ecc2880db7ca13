// Stand-in for the game's named places inside a world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");

    public String getId() {
        return id;
    }
}
