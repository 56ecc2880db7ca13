/*
 * Represents a polygon region in one dimension with display style, labels and audit fields. Init
 * rejects invalid shapes and text, and withServerMetadata returns a normalized copy stamped with
 * who changed it and when.
 */
package com.example.xaeroregions.common.region

import java.util.UUID

data class Region(
    val id: UUID,
    val dimension: String,
    val vertices: List<BlockPoint>,
    val argb: Int,
    val opacity: Float,
    val name: String,
    val category: String?,
    val icon: RegionIconRef,
    val anchor: BlockPoint?,
    val createdAt: Long,
    val updatedAt: Long,
    val createdBy: UUID?,
    val updatedBy: UUID?,
) {
    init {
        require(vertices.size >= 3) { "A region must have at least three vertices." }
        require(opacity in 0F..1F) { "Opacity must be between 0 and 1." }
        require(name.length <= MAX_NAME_LENGTH) { "Region name is too long." }
        require((category?.length ?: 0) <= MAX_CATEGORY_LENGTH) { "Region category is too long." }
    }

    fun displayName(): String = name.ifBlank { "Unnamed Region" }

    /**
     * Computed from the vertices on first access and cached for this instance; each copy computes
     * its own.
     */
    val bounds: RegionBounds by lazy { RegionGeometry.bounds(vertices) }

    fun effectiveAnchor(): BlockPoint = anchor ?: RegionGeometry.centroid(vertices)

    /**
     * Names that are blank after trimming become "Unnamed Region". Because copy reruns init, the
     * result is validated again.
     */
    fun withServerMetadata(actor: UUID?, now: Long): Region = copy(
        name = name.trim().ifEmpty { "Unnamed Region" }.take(MAX_NAME_LENGTH),
        category = RegionCategory.normalize(category)?.take(MAX_CATEGORY_LENGTH),
        opacity = opacity.coerceIn(0F, 1F),
        updatedAt = now,
        updatedBy = actor,
    )

    companion object {
        const val MAX_NAME_LENGTH: Int = 64
        const val MAX_CATEGORY_LENGTH: Int = 48
    }
}
