/*
 * Sends one Region to the other side as a custom network payload. Its stream codec hands both
 * writing and reading to RegionCodecs, so the payload carries nothing beyond the region itself.
 */
package com.example.xaeroregions.network

import com.example.xaeroregions.common.region.Region

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

data class UpsertRegionPayload(val region: Region) : CustomPacketPayload {
    companion object {
        val TYPE = CustomPacketPayload.Type<UpsertRegionPayload>(id("upsert_region"))

        /**
         * The writer and the reader must stay symmetric in RegionCodecs, or a received packet is
         * decoded from the wrong bytes.
         */
        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, UpsertRegionPayload> = StreamCodec.of(
            { buf, payload -> RegionCodecs.writeRegion(buf, payload.region) },
            { buf -> UpsertRegionPayload(RegionCodecs.readRegion(buf)) },
        )
    }

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE
}
