package com.example.xaeroregions.network

import com.example.xaeroregions.common.region.Region

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

/**
 * Carries one whole region; a receiver replaces any region with the same identity or adds it.
 */
data class UpsertRegionPayload(val region: Region) : CustomPacketPayload {
    companion object {
        val TYPE = CustomPacketPayload.Type<UpsertRegionPayload>(id("upsert_region"))

        /**
         * The buffer is cast down to FriendlyByteBuf because RegionCodecs works on the plain
         * buffer, so no registry access is used when encoding a region.
         */
        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, UpsertRegionPayload> = StreamCodec.of(
            { buf, payload -> RegionCodecs.writeRegion(buf as FriendlyByteBuf, payload.region) },
            { buf -> UpsertRegionPayload(RegionCodecs.readRegion(buf as FriendlyByteBuf)) },
        )
    }

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE
}
