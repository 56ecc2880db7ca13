/*
 * Carries the UUID of a point to delete as a custom packet payload. Its stream codec writes only
 * that UUID and reads it back into a new instance.
 */
package com.example.xaeroregions.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import java.util.UUID

data class DeletePointPayload(
    val id: UUID
) : CustomPacketPayload {

    /**
     * Returns the single TYPE from the companion, so every instance reports the same payload type.
     */
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        val TYPE: CustomPacketPayload.Type<DeletePointPayload> =
            CustomPacketPayload.Type(id("delete_point"))

        /**
         * The UUID goes on the wire as two longs, and the decoder reads the same two back.
         */
        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, DeletePointPayload> =
            StreamCodec.of(
                { buf, payload ->
                    buf.writeUUID(payload.id)
                },
                { buf ->
                    DeletePointPayload(
                        id = buf.readUUID()
                    )
                }
            )
    }
}
