/*
 * Serializes regions, point markers, UUID lists and icon bytes to and from a FriendlyByteBuf. Each
 * write method pairs with a read method that must consume the same fields, in the same order and
 * with the same types. The buffer carries no field tags, so changing one side alone shifts every
 * later field. Optional values are framed as a presence boolean followed by the value. Readers
 * bound string lengths and counts and normalize some values while decoding.
 */
package com.example.xaeroregions.network

import com.example.xaeroregions.common.icon.IconValidator
import com.example.xaeroregions.common.region.BlockPoint
import com.example.xaeroregions.common.region.PredefinedPointIcons
import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionIconKind
import com.example.xaeroregions.common.region.RegionIconRef
import com.example.xaeroregions.common.region.RegionPointMarker
import com.example.xaeroregions.common.region.RegionPointMode

import java.util.UUID

import net.minecraft.network.FriendlyByteBuf

object RegionCodecs {
    const val MAX_REGIONS_PER_SYNC = 10_000
    const val MAX_POINTS_PER_SYNC = 10_000
    const val MAX_VERTICES = 4_096

    fun writeRegion(buf: FriendlyByteBuf, region: Region) {
        buf.writeUUID(region.id)
        buf.writeUtf(region.dimension)
        // The vertex count goes first as a VarInt so the reader knows how many x/z int pairs
        // follow; no y coordinate is sent.
        buf.writeVarInt(region.vertices.size)
        region.vertices.forEach { point ->
            buf.writeInt(point.x)
            buf.writeInt(point.z)
        }
        buf.writeInt(region.argb)
        buf.writeFloat(region.opacity)
        buf.writeUtf(region.name, Region.MAX_NAME_LENGTH)
        // A true flag means a category string follows, and false skips the field entirely. The
        // anchor and the creator and updater UUIDs use the same framing.
        buf.writeBoolean(region.category != null)
        region.category?.let { buf.writeUtf(it, Region.MAX_CATEGORY_LENGTH) }
        // writeEnum sends the ordinal, so RegionIconKind here and RegionPointMode in writePoint
        // must keep the same constant order on both sides.
        buf.writeEnum(region.icon.kind)
        buf.writeUtf(region.icon.id, 64)
        buf.writeBoolean(region.anchor != null)
        region.anchor?.let {
            buf.writeInt(it.x)
            buf.writeInt(it.z)
        }
        buf.writeLong(region.createdAt)
        buf.writeLong(region.updatedAt)
        writeNullableUuid(buf, region.createdBy)
        writeNullableUuid(buf, region.updatedBy)
    }

    fun readRegion(buf: FriendlyByteBuf): Region {
        val id = buf.readUUID()
        val dimension = buf.readUtf(256)
        val vertexCount = buf.readVarInt().coerceIn(0, MAX_VERTICES)
        val vertices = ArrayList<BlockPoint>(vertexCount)
        repeat(vertexCount) {
            vertices += BlockPoint(buf.readInt(), buf.readInt())
        }
        val argb = buf.readInt()
        // Opacity outside 0..1 is clamped on read; for example, 1.5 becomes 1.0 and -0.2 becomes
        // 0.0.
        val opacity = buf.readFloat().coerceIn(0f, 1f)
        val name = buf.readUtf(Region.MAX_NAME_LENGTH)
        val category = if (buf.readBoolean()) buf.readUtf(Region.MAX_CATEGORY_LENGTH) else null
        val iconKind = buf.readEnum(RegionIconKind::class.java)
        val iconId = buf.readUtf(64)
        val anchor = if (buf.readBoolean()) BlockPoint(buf.readInt(), buf.readInt()) else null
        val createdAt = buf.readLong()
        val updatedAt = buf.readLong()
        val createdBy = readNullableUuid(buf)
        val updatedBy = readNullableUuid(buf)
        // An icon id that is empty or only whitespace is replaced with "pin", so a decoded region
        // never carries a blank icon id.
        return Region(
            id = id,
            dimension = dimension,
            vertices = vertices,
            argb = argb,
            opacity = opacity,
            name = name,
            category = category,
            icon = RegionIconRef(iconKind, iconId.ifBlank { "pin" }),
            anchor = anchor,
            createdAt = createdAt,
            updatedAt = updatedAt,
            createdBy = createdBy,
            updatedBy = updatedBy,
        )
    }

    fun writePoint(buf: FriendlyByteBuf, point: RegionPointMarker) {
        buf.writeUUID(point.id)
        buf.writeUUID(point.owner)
        buf.writeUtf(point.ownerName, RegionPointMarker.MAX_OWNER_NAME_LENGTH)
        buf.writeUtf(point.dimension, 256)
        buf.writeInt(point.x)
        buf.writeInt(point.y)
        buf.writeInt(point.z)
        buf.writeEnum(point.mode)
        buf.writeUtf(point.iconId, 64)
        buf.writeUtf(point.label, RegionPointMarker.MAX_LABEL_LENGTH)
        buf.writeLong(point.createdAt)
        writeNullableUuid(buf, point.createdBy)
    }

    /**
     * Fields are read in writePoint's order. If PredefinedPointIcons.normalize returns null for
     * the icon id, "point" is used instead, and the built marker passes through sanitized() before
     * being returned.
     */
    fun readPoint(buf: FriendlyByteBuf): RegionPointMarker {
        return RegionPointMarker(
            id = buf.readUUID(),
            owner = buf.readUUID(),
            ownerName = buf.readUtf(RegionPointMarker.MAX_OWNER_NAME_LENGTH),
            dimension = buf.readUtf(256),
            x = buf.readInt(),
            y = buf.readInt(),
            z = buf.readInt(),
            mode = buf.readEnum(RegionPointMode::class.java),
            iconId = PredefinedPointIcons.normalize(buf.readUtf(64)) ?: "point",
            label = buf.readUtf(RegionPointMarker.MAX_LABEL_LENGTH),
            createdAt = buf.readLong(),
            createdBy = readNullableUuid(buf),
        ).sanitized()
    }

    fun writeUuidList(buf: FriendlyByteBuf, values: List<UUID>) {
        buf.writeVarInt(values.size)
        values.forEach(buf::writeUUID)
    }

    fun readUuidList(buf: FriendlyByteBuf): List<UUID> {
        // The count is clamped to 0..MAX_REGIONS_PER_SYNC before it sizes the list and the read
        // loop, so a negative count yields an empty list.
        val count = buf.readVarInt().coerceIn(0, MAX_REGIONS_PER_SYNC)
        val values = ArrayList<UUID>(count)
        repeat(count) { values += buf.readUUID() }
        return values
    }

    fun writeIconBytes(buf: FriendlyByteBuf, bytes: ByteArray) {
        // require throws IllegalArgumentException for an oversized icon before the array is
        // written. writeByteArray then prefixes the bytes with their length as a VarInt.
        require(bytes.size <= IconValidator.MAX_ICON_BYTES) { "Icon packet exceeds maximum size." }
        buf.writeByteArray(bytes)
    }

    /**
     * readByteArray rejects a length prefix above MAX_ICON_BYTES, matching the write-side check.
     */
    fun readIconBytes(buf: FriendlyByteBuf): ByteArray = buf.readByteArray(IconValidator.MAX_ICON_BYTES)

    /**
     * A null UUID costs one false byte. A present one is a true byte followed by its 16 bytes.
     */
    private fun writeNullableUuid(buf: FriendlyByteBuf, value: UUID?) {
        buf.writeBoolean(value != null)
        if (value != null) {
            buf.writeUUID(value)
        }
    }

    private fun readNullableUuid(buf: FriendlyByteBuf): UUID? {
        return if (buf.readBoolean()) buf.readUUID() else null
    }
}
