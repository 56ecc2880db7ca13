/*
 * Asks for a custom icon by sending only its UUID. The codec writes that UUID and rebuilds a
 * request from it on the other side.
 */
package com.example.xaeroregions.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import java.util.UUID

/**
 * Запрос байтов кастомной иконки по её id.
 */
data class IconRequestPayload(
    val iconId: UUID
) : CustomPacketPayload {

    /**
     * Every instance reports the shared TYPE from the companion.
     */
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        val TYPE: CustomPacketPayload.Type<IconRequestPayload> =
            CustomPacketPayload.Type(id("icon_request"))

        /**
         * The encoder writes one UUID and the decoder reads one back, so nothing else travels with
         * a request.
         */
        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, IconRequestPayload> =
            StreamCodec.of(
                { buf, payload -> buf.writeUUID(payload.iconId) },
                { buf -> IconRequestPayload(iconId = buf.readUUID()) }
            )
    }
}
