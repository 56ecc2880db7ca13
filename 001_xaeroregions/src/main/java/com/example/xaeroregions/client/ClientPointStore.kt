/*
 * Keeps the client's copy of point markers keyed by id. It is filled by full syncs and by single
 * upserts or removals, and filtered per dimension for display.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.common.region.RegionPointMarker
import java.util.LinkedHashMap
import java.util.UUID

object ClientPointStore {
    fun replaceAll(values: Collection<RegionPointMarker>) {
        points.clear()
        values.forEach { points[it.id] = it }
    }

    fun upsert(point: RegionPointMarker) {
        points[point.id] = point
    }

    fun remove(id: UUID) {
        points.remove(id)
    }

    fun allInDimension(dimension: String): List<RegionPointMarker> =
        points.values.filter { ClientDimensionMatcher.matches(it.dimension, dimension) }

    /**
     * Insertion-ordered; re-upserting an id keeps its original position.
     */
    private val points = LinkedHashMap<UUID, RegionPointMarker>()
}
