// Stand-in for the map mod's 32x32-chunk map region.
package xaero.map.region;

public class MapRegion {
    private final boolean hasHadTerrain;

    public MapRegion(boolean hasHadTerrain) {
        this.hasHadTerrain = hasHadTerrain;
    }

    public boolean hasHadTerrain() {
        return hasHadTerrain;
    }

    /** Everything the stand-in knows stays in memory, so a region with terrain is loaded. */
    public int getLoadState() {
        return hasHadTerrain ? MapTileChunk.LOADED : 0;
    }

    public boolean isMetaLoaded() {
        return hasHadTerrain;
    }
}
