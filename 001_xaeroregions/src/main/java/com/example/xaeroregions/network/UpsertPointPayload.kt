/*
 * Server-to-client packet carrying one point marker, which RegionNetwork passes to the client's
 * handlePointUpsert method.
 */
package com.example.xaeroregions.network

import com.example.xaeroregions.common.region.RegionPointMarker
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

data class UpsertPointPayload(val point: RegionPointMarker) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE
    companion object {
        val TYPE: CustomPacketPayload.Type<UpsertPointPayload> = CustomPacketPayload.Type(id("upsert_point"))
        /**
         * Both directions delegate to RegionCodecs, so writePoint and readPoint must handle the
         * same fields in the same order for a point to round-trip.
         */
        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, UpsertPointPayload> = StreamCodec.of(
            { buf, value -> RegionCodecs.writePoint(buf, value.point) },
            { buf -> UpsertPointPayload(RegionCodecs.readPoint(buf)) }
        )
    }
}
