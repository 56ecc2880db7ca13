/*
 * Converts a RegionPointMarker to and from a CompoundTag, with write and read sharing the key
 * names. read returns null when the id or owner UUID is absent or reading throws. Otherwise it
 * falls back to WAIT_COMMAND when the mode does not parse and to a point icon when the icon does
 * not normalize. It then passes the marker through sanitized before returning it.
 */
package com.example.xaeroregions.server

import com.example.xaeroregions.common.region.PredefinedPointIcons
import com.example.xaeroregions.common.region.RegionPointMarker
import com.example.xaeroregions.common.region.RegionPointMode
import net.minecraft.nbt.CompoundTag

object RegionPointNbt {
    fun write(point: RegionPointMarker): CompoundTag {
        val tag = CompoundTag()
        tag.putUUID("id", point.id)
        tag.putUUID("owner", point.owner)
        tag.putString("ownerName", point.ownerName)
        tag.putString("dimension", point.dimension)
        tag.putInt("x", point.x)
        tag.putInt("y", point.y)
        tag.putInt("z", point.z)
        // The mode is stored by its id string, and read turns it back with RegionPointMode.parse.
        tag.putString("mode", point.mode.id)
        tag.putString("iconId", point.iconId)
        tag.putString("label", point.label)
        tag.putLong("createdAt", point.createdAt)
        point.createdBy?.let { tag.putUUID("createdBy", it) }
        return tag
    }

    fun read(tag: CompoundTag): RegionPointMarker? = try {
        // Only id and owner are required. Any other missing key reads as zero, an empty string or
        // its fallback.
        if (!tag.hasUUID("id") || !tag.hasUUID("owner")) {
            null
        } else {
            RegionPointMarker(
                id = tag.getUUID("id"),
                owner = tag.getUUID("owner"),
                ownerName = tag.getString("ownerName"),
                dimension = tag.getString("dimension"),
                x = tag.getInt("x"),
                y = tag.getInt("y"),
                z = tag.getInt("z"),
                mode = RegionPointMode.parse(tag.getString("mode")) ?: RegionPointMode.WAIT_COMMAND,
                iconId = PredefinedPointIcons.normalize(tag.getString("iconId")) ?: "point",
                label = tag.getString("label"),
                createdAt = tag.getLong("createdAt"),
                createdBy = if (tag.hasUUID("createdBy")) tag.getUUID("createdBy") else null,
            ).sanitized()
        }
    } catch (_: Throwable) {
        // Any Throwable inside the block, including one thrown from sanitized, gives null instead
        // of propagating.
        null
    }
}
