/*
 * Carries the UUID of a region to delete as a custom packet payload. Its codec sends nothing but
 * that UUID, so the receiver gets back exactly the id it was given.
 */
package com.example.xaeroregions.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import java.util.UUID

data class DeleteRegionPayload(
    val id: UUID
) : CustomPacketPayload {

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        /**
         * Built once from id("delete_region") and returned by type() for every instance.
         */
        val TYPE: CustomPacketPayload.Type<DeleteRegionPayload> =
            CustomPacketPayload.Type(id("delete_region"))

        /**
         * The encoder and decoder each touch one UUID, so the read order cannot drift from the
         * write order.
         */
        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, DeleteRegionPayload> =
            StreamCodec.of(
                { buf, payload ->
                    buf.writeUUID(payload.id)
                },
                { buf ->
                    DeleteRegionPayload(
                        id = buf.readUUID()
                    )
                }
            )
    }
}
