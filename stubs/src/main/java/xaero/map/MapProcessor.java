// Stand-in for the map mod's map processor: the explored chunks of each dimension, all kept
// loaded, answered per chunk (tile), per 4x4 tile chunk and per 32x32 region as the map mod's
// lookups ask.
package xaero.map;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import xaero.map.region.MapRegion;
import xaero.map.region.MapTile;
import xaero.map.region.MapTileChunk;

public class MapProcessor {
    private final Map<String, Set<Long>> explored = new HashMap<>();
    private int caveLayer;

    public void markExplored(String dimension, int chunkX, int chunkZ) {
        explored.computeIfAbsent(dimension, d -> new HashSet<>()).add(key(chunkX, chunkZ));
    }

    public boolean isExplored(String dimension, int chunkX, int chunkZ) {
        return explored.getOrDefault(dimension, Set.of()).contains(key(chunkX, chunkZ));
    }

    public String getCurrentDimension() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? null : mc.level.dimension().location().toString();
    }

    public int getCurrentCaveLayer() {
        return caveLayer;
    }

    /** The tile of an explored chunk, or null for one never seen. */
    public MapTile getMapTile(int caveLayer, int chunkX, int chunkZ) {
        return layerExplored(caveLayer, chunkX, chunkZ, 1) ? new MapTile() : null;
    }

    /** The 4x4-chunk tile chunk, or null when none of its chunks was seen. */
    public MapTileChunk getMapChunk(int caveLayer, int tileChunkX, int tileChunkZ) {
        return layerExplored(caveLayer, tileChunkX * 4, tileChunkZ * 4, 4) ? new MapTileChunk() : null;
    }

    public boolean regionExists(int caveLayer, int regionX, int regionZ) {
        return layerExplored(caveLayer, regionX * 32, regionZ * 32, 32);
    }

    public MapRegion getLeafMapRegion(int caveLayer, int regionX, int regionZ, boolean create) {
        boolean seen = regionExists(caveLayer, regionX, regionZ);
        return seen || create ? new MapRegion(seen) : null;
    }

    /** Whether any chunk of the size x size square at (chunkX, chunkZ) was seen on this layer. */
    private boolean layerExplored(int layer, int chunkX, int chunkZ, int size) {
        String dimension = getCurrentDimension();
        if (layer != caveLayer || dimension == null) return false;
        for (int z = chunkZ; z < chunkZ + size; z++) {
            for (int x = chunkX; x < chunkX + size; x++) {
                if (isExplored(dimension, x, z)) return true;
            }
        }
        return false;
    }

    private static long key(int chunkX, int chunkZ) {
        return ((long) chunkZ << 32) | (chunkX & 0xFFFFFFFFL);
    }
}
