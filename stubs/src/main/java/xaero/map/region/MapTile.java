// Stand-in for the map mod's per-chunk map tile; the stand-in only makes tiles for seen chunks,
// which stay loaded.
package xaero.map.region;

public class MapTile {
    public boolean isLoaded() {
        return true;
    }

    public boolean wasWrittenOnce() {
        return true;
    }
}
