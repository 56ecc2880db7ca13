/*
 * Decides whether a chunk counts as explored on Xaero's World Map, for the dimension currently
 * shown, by querying the map processor. isExplored first checks a cache of positive answers. It
 * then tries three sources in order and stops at the first that reports the chunk: the live map
 * tile, the map chunk covering 4x4 chunks, and the saved region covering 32x32 chunks. Any
 * reflection failure yields false and logs one warning.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.XaeroRegionsMod
import com.example.xaeroregions.common.region.ChunkKey
import com.example.xaeroregions.common.region.ChunkVisibility
import java.util.concurrent.ConcurrentHashMap

/**
 * Reads Xaero's World Map explored-chunk state through reflection.
 */
object XaeroFogVisibility : ChunkVisibility {
    /**
     * The cache holds only true results, so unexplored answers are recomputed on every call and
     * later exploration is picked up.
     */
    private val cache = ConcurrentHashMap<ChunkKey, Boolean>()
    @Volatile
    private var loggedReflectionFailure = false

    override fun isExplored(dimension: String, chunkX: Int, chunkZ: Int): Boolean {
        val key = ChunkKey(dimension, chunkX, chunkZ)
        if (cache[key] == true) return true

        val explored = runCatching {
            val sessionClass = Class.forName("xaero.map.WorldMapSession")
            // runCatching is inline, so these returns leave isExplored with false directly. A
            // missing session, processor, dimension match or cave layer counts as not explored,
            // with no warning and no caching.
            val session = sessionClass.getMethod("getCurrentSession").invoke(null) ?: return false
            val mapProcessor = session.invokeNoArgs("getMapProcessor") ?: return false

            // Prefers the client level's dimension and falls back to the name the processor
            // reports only when the client level gives none.
            val currentDimension = ClientDimensionMatcher.currentLevelDimension()
                ?: ClientDimensionMatcher.normalize(
                    mapProcessor.invokeNoArgs("getCurrentDimension") as? String
                        ?: mapProcessor.invokeNoArgs("getCurrentDimId") as? String
                )
            if (!ClientDimensionMatcher.matches(dimension, currentDimension)) return false

            val caveLayer = mapProcessor.invokeNoArgs("getCurrentCaveLayer") as? Int ?: return false
            // These checks short-circuit, so later lookups run only when earlier ones return
            // false.
            liveTileExplored(mapProcessor, caveLayer, chunkX, chunkZ) ||
                loadedChunkExplored(mapProcessor, caveLayer, chunkX, chunkZ) ||
                savedRegionExplored(mapProcessor, caveLayer, chunkX, chunkZ)
        }.onFailure { throwable ->
            if (!loggedReflectionFailure) {
                loggedReflectionFailure = true
                XaeroRegionsMod.LOGGER.warn(
                    "Xaero map exploration lookup failed; region overlay will only use cached visible chunks.",
                    throwable,
                )
            }
        }.getOrDefault(false)

        if (explored) cache[key] = true
        return explored
    }

    private fun liveTileExplored(mapProcessor: Any, caveLayer: Int, chunkX: Int, chunkZ: Int): Boolean {
        val tile = mapProcessor.javaClass.getMethod(
            "getMapTile",
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
        ).invoke(mapProcessor, caveLayer, chunkX, chunkZ) ?: return false

        val loaded = tile.invokeNoArgs("isLoaded") as? Boolean ?: false
        val written = tile.invokeNoArgs("wasWrittenOnce") as? Boolean ?: false
        return written || loaded
    }

    private fun loadedChunkExplored(mapProcessor: Any, caveLayer: Int, chunkX: Int, chunkZ: Int): Boolean {
        val tileChunk = mapProcessor.javaClass.getMethod(
            "getMapChunk",
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
        ).invoke(mapProcessor, caveLayer, chunkX shr 2, chunkZ shr 2) ?: return false

        val hasTerrain = tileChunk.invokeNoArgs("hasHadTerrain") as? Boolean ?: false
        val loadState = (tileChunk.invokeNoArgs("getLoadState") as? Number)?.toInt() ?: 0
        return hasTerrain && loadState >= 2
    }

    private fun savedRegionExplored(mapProcessor: Any, caveLayer: Int, chunkX: Int, chunkZ: Int): Boolean {
        val regionX = chunkX shr 5
        // Each region spans 32 chunks per side, so chunk 70 falls in region 2 and chunk -1 falls
        // in region -1.
        val regionZ = chunkZ shr 5
        val regionExists = mapProcessor.javaClass.getMethod(
            "regionExists",
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
        ).invoke(mapProcessor, caveLayer, regionX, regionZ) as? Boolean ?: false
        if (!regionExists) return false

        val region = mapProcessor.javaClass.getMethod(
            "getLeafMapRegion",
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Boolean::class.javaPrimitiveType,
        ).invoke(mapProcessor, caveLayer, regionX, regionZ, true) ?: return false

        val hasTerrain = region.invokeNoArgs("hasHadTerrain") as? Boolean ?: false
        val loadState = (region.invokeNoArgs("getLoadState") as? Number)?.toInt() ?: 0
        // A failure here only makes metaLoaded false instead of ending the whole lookup.
        val metaLoaded = runCatching { region.invokeNoArgs("isMetaLoaded") as? Boolean ?: false }
            .getOrDefault(false)
        // regionExists is already true at this point, so the result follows hasHadTerrain.
        return hasTerrain && (metaLoaded || loadState >= 2 || regionExists)
    }

    /**
     * getMethod finds only public methods. A missing method throws, and the exception ends the
     * lookup in isExplored's failure handler.
     */
    private fun Any.invokeNoArgs(name: String): Any? =
        javaClass.getMethod(name).invoke(this)
}
