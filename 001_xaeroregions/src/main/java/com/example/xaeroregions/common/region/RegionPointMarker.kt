/*
 * Holds one point marker placed by an owner, and derives its map position and display text from
 * it.
 */
package com.example.xaeroregions.common.region

import java.util.UUID

data class RegionPointMarker(
    val id: UUID,
    val owner: UUID,
    val ownerName: String,
    val dimension: String,
    val x: Int,
    val y: Int,
    val z: Int,
    val mode: RegionPointMode,
    val iconId: String,
    val label: String,
    val createdAt: Long,
    val createdBy: UUID?,
) {
    fun blockPoint(): BlockPoint = BlockPoint(x, z)

    fun chunkX(): Int = BlockPoint.floorDiv16(x)

    fun chunkZ(): Int = BlockPoint.floorDiv16(z)

    fun displayLabel(): String = label.ifBlank { "Point" }

    /**
     * Trims the label and caps both texts; a blank label becomes "Point", and an icon that
     * normalize turns into null becomes "point".
     */
    fun sanitized(): RegionPointMarker {
        val safeLabel = label.trim()
        return copy(
            ownerName = ownerName.take(MAX_OWNER_NAME_LENGTH),
            iconId = PredefinedPointIcons.normalize(iconId) ?: "point",
            label = safeLabel.ifBlank { "Point" }.take(MAX_LABEL_LENGTH),
        )
    }

    companion object {
        const val MAX_LABEL_LENGTH = 80
        const val MAX_OWNER_NAME_LENGTH = 32
    }
}
