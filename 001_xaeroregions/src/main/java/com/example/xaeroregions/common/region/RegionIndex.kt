/*
 * Keeps regions by id and also maps each dimension-and-chunk key to the ids of the regions whose
 * chunks RegionGeometry reports there. Every change goes through upsert and remove, which keep the
 * two maps in step. Lookups by chunk window read the reverse map and then resolve the ids through
 * byId.
 */
package com.example.xaeroregions.common.region

import java.util.UUID

class RegionIndex {
    private val byId = LinkedHashMap<UUID, Region>()
    private val byChunk = HashMap<ChunkKey, MutableSet<UUID>>()

    fun replaceAll(regions: Collection<Region>) {
        byId.clear()
        byChunk.clear()
        regions.forEach(::upsert)
    }

    fun upsert(region: Region) {
        // Removing first drops the chunk keys of any earlier version of this id, so a moved or
        // resized region leaves no stale chunk entries.
        remove(region.id)
        byId[region.id] = region
        RegionGeometry.chunksForRegion(region).forEach { (chunkX, chunkZ) ->
            byChunk.getOrPut(ChunkKey(region.dimension, chunkX, chunkZ)) { LinkedHashSet() }.add(region.id)
        }
    }

    fun remove(id: UUID): Boolean {
        val region = byId.remove(id) ?: return false
        RegionGeometry.chunksForRegion(region).forEach { (chunkX, chunkZ) ->
            val key = ChunkKey(region.dimension, chunkX, chunkZ)
            byChunk[key]?.let { ids ->
                ids.remove(id)
                // Empty sets are dropped so the chunk map only keeps keys that still point at a
                // region.
                if (ids.isEmpty()) {
                    byChunk.remove(key)
                }
            }
        }
        return true
    }

    operator fun get(id: UUID): Region? = byId[id]

    fun all(): List<Region> = byId.values.toList()

    fun allInDimension(dimension: String): List<Region> = byId.values.filter { it.dimension == dimension }

    fun regionsNearChunk(dimension: String, minChunkX: Int, minChunkZ: Int, maxChunkX: Int, maxChunkZ: Int): List<Region> {
        // A region covering several chunks in the window is collected once, in first-seen order;
        // for example, a window from 0,0 to 2,2 checks nine keys.
        val ids = LinkedHashSet<UUID>()
        for (chunkZ in minChunkZ..maxChunkZ) {
            for (chunkX in minChunkX..maxChunkX) {
                byChunk[ChunkKey(dimension, chunkX, chunkZ)]?.let(ids::addAll)
            }
        }
        return ids.mapNotNull(byId::get)
    }
}
