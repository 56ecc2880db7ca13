/*
 * Keeps the client's copy of regions in a single shared RegionIndex, changed only through
 * replaceAll, upsert and remove. It also holds whether the server lets this client edit. Dimension
 * lookups match through ClientDimensionMatcher rather than plain string equality.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionIndex
import java.util.UUID

object ClientRegionStore {
    private val index = RegionIndex()
    /**
     * Starts false, so editing stays off until setPermission is called.
     */
    var serverAllowsEditing: Boolean = false
        private set

    fun replaceAll(regions: Collection<Region>) { index.replaceAll(regions) }
    fun upsert(region: Region) { index.upsert(region) }
    fun remove(id: UUID) { index.remove(id) }
    fun setPermission(canEdit: Boolean) { serverAllowsEditing = canEdit }
    fun all(): List<Region> = index.all()
    fun allInDimension(dimension: String): List<Region> =
        index.all().filter { ClientDimensionMatcher.matches(it.dimension, dimension) }

    /**
     * Chunk bounds are inclusive min/max, and the index may return regions that only lie near this
     * range, so callers still need their own geometry tests.
     */
    fun visibleCandidates(
        dimension: String,
        minChunkX: Int,
        minChunkZ: Int,
        maxChunkX: Int,
        maxChunkZ: Int
    ): List<Region> = index.regionsNearChunk(dimension, minChunkX, minChunkZ, maxChunkX, maxChunkZ)
}
