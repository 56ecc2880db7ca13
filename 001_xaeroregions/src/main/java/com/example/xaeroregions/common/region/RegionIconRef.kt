package com.example.xaeroregions.common.region

import java.util.UUID

/**
 * With no arguments, points at the predefined "pin" icon.
 */
data class RegionIconRef(
    val kind: RegionIconKind = RegionIconKind.PREDEFINED,
    val id: String = DEFAULT_ID
) {
    /**
     * Malformed ids yield null rather than throwing.
     */
    fun customIdOrNull(): UUID? =
        if (kind == RegionIconKind.CUSTOM) {
            runCatching { UUID.fromString(id) }.getOrNull()
        } else {
            null
        }

    companion object {
        val DEFAULT = RegionIconRef()
        const val DEFAULT_ID = "pin"
    }
}
