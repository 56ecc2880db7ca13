/*
 * Converts a Region to and from a CompoundTag, storing vertices as a list of x/z compounds and
 * optional fields only when present. read rebuilds the region and fills in defaults for values
 * that are missing or do not parse. It returns null when fewer than three vertices come back or
 * reading throws. write and read share the key names, so renaming a key means changing it in both.
 */
package com.example.xaeroregions.server

import com.example.xaeroregions.common.region.BlockPoint
import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionIconKind
import com.example.xaeroregions.common.region.RegionIconRef
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.Tag
import java.util.UUID

object RegionNbt {
    fun write(region: Region): CompoundTag {
        val tag = CompoundTag()
        tag.putUUID("id", region.id)
        tag.putString("dimension", region.dimension)
        // List order is vertex order, so read rebuilds the polygon corners in the same sequence.
        val vertices = ListTag()
        region.vertices.forEach { point ->
            val vertex = CompoundTag()
            vertex.putInt("x", point.x)
            vertex.putInt("z", point.z)
            vertices.add(vertex)
        }
        tag.put("vertices", vertices)
        tag.putInt("argb", region.argb)
        tag.putFloat("opacity", region.opacity)
        tag.putString("name", region.name)
        // A null category is left out. read turns a missing or blank string back into null, so a
        // blank category also loads as null.
        if (region.category != null) {
            tag.putString("category", region.category)
        }
        tag.putString("iconKind", region.icon.kind.name)
        tag.putString("iconId", region.icon.id)
        // hasAnchor is needed because getInt gives 0 for a missing key, so an anchor at 0,0 would
        // otherwise look the same as no anchor.
        region.anchor?.let {
            tag.putInt("anchorX", it.x)
            tag.putInt("anchorZ", it.z)
            tag.putBoolean("hasAnchor", true)
        }
        tag.putLong("createdAt", region.createdAt)
        tag.putLong("updatedAt", region.updatedAt)
        region.createdBy?.let { tag.putUUID("createdBy", it) }
        region.updatedBy?.let { tag.putUUID("updatedBy", it) }
        return tag
    }

    fun read(tag: CompoundTag): Region? = try {
        // A missing key, or a list of some other element type, comes back as an empty list, which
        // the size check below then rejects.
        val list = tag.getList("vertices", Tag.TAG_COMPOUND.toInt())
        val vertices = (0 until list.size).map { index ->
            val vertex = list.getCompound(index)
            BlockPoint(vertex.getInt("x"), vertex.getInt("z"))
        }
        // A polygon needs at least three corners, so a tag with two vertices gives null rather
        // than a degenerate region.
        if (vertices.size < 3) {
            null
        } else {
            // An unknown or empty kind name makes valueOf throw, which falls back to PREDEFINED
            // instead of failing the whole read.
            val iconKind = runCatching {
                RegionIconKind.valueOf(tag.getString("iconKind"))
            }.getOrDefault(RegionIconKind.PREDEFINED)
            val anchor = if (tag.getBoolean("hasAnchor")) {
                BlockPoint(tag.getInt("anchorX"), tag.getInt("anchorZ"))
            } else {
                null
            }
            // Opacity is clamped, so a stored 1.5 loads as 1.0 and -0.2 as 0.0. A blank iconId
            // becomes pin.
            Region(
                id = tag.getUUID("id"),
                dimension = tag.getString("dimension"),
                vertices = vertices,
                argb = tag.getInt("argb"),
                opacity = tag.getFloat("opacity").coerceIn(0f, 1f),
                name = tag.getString("name"),
                category = tag.getString("category").ifBlank { null },
                icon = RegionIconRef(iconKind, tag.getString("iconId").ifBlank { "pin" }),
                anchor = anchor,
                createdAt = tag.getLong("createdAt"),
                updatedAt = tag.getLong("updatedAt"),
                createdBy = uuidOrNull(tag, "createdBy"),
                updatedBy = uuidOrNull(tag, "updatedBy"),
            )
        }
    } catch (_: Throwable) {
        // Any Throwable inside the block, including one from the Region constructor, makes the tag
        // count as unreadable.
        null
    }

    /**
     * Guards the optional creator and editor keys, which write leaves out when they are null.
     */
    private fun uuidOrNull(tag: CompoundTag, key: String): UUID? = if (tag.hasUUID(key)) tag.getUUID(key) else null
}
