/*
 * Bundles the regions, point markers and custom icon UUIDs into one payload. The encoder writes a
 * VarInt count and then the regions, a count and then the points, and last the icon id list, all
 * through RegionCodecs. The decoder reads in that same order, so the two lambdas must be changed
 * together.
 */
package com.example.xaeroregions.network

import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionPointMarker
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import java.util.ArrayList
import java.util.UUID

data class FullSyncPayload(
    val regions: List<Region>,
    val points: List<RegionPointMarker>,
    val customIconIds: List<UUID>
) : CustomPacketPayload {

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        val TYPE: CustomPacketPayload.Type<FullSyncPayload> =
            CustomPacketPayload.Type(id("full_sync"))

        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, FullSyncPayload> =
            StreamCodec.of(
                { buf, payload ->
                    buf.writeVarInt(payload.regions.size)
                    payload.regions.forEach { RegionCodecs.writeRegion(buf, it) }
                    buf.writeVarInt(payload.points.size)
                    payload.points.forEach { RegionCodecs.writePoint(buf, it) }
                    RegionCodecs.writeUuidList(buf, payload.customIconIds)
                },
                { buf ->
                    val regionCount = buf.readVarInt().coerceIn(0, RegionCodecs.MAX_REGIONS_PER_SYNC)
                    val regions = ArrayList<Region>(regionCount)
                    repeat(regionCount) { regions += RegionCodecs.readRegion(buf) }

                    // Clamped to 0..MAX_POINTS_PER_SYNC in the same way, and only after every
                    // region has been read.
                    val pointCount = buf.readVarInt().coerceIn(0, RegionCodecs.MAX_POINTS_PER_SYNC)
                    val points = ArrayList<RegionPointMarker>(pointCount)
                    repeat(pointCount) { points += RegionCodecs.readPoint(buf) }

                    // Read last, to match the position of writeUuidList in the encoder.
                    val customIconIds = RegionCodecs.readUuidList(buf)
                    FullSyncPayload(
                        regions = regions,
                        points = points,
                        customIconIds = customIconIds
                    )
                }
            )
    }
}
