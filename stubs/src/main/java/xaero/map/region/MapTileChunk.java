// Stand-in for the map mod's 4x4-chunk tile chunk; made only where a chunk was seen, so it has
// terrain and is loaded.
package xaero.map.region;

public class MapTileChunk {
    /** Load state 2 = loaded. */
    public static final int LOADED = 2;

    public boolean hasHadTerrain() {
        return true;
    }

    public int getLoadState() {
        return LOADED;
    }
}
