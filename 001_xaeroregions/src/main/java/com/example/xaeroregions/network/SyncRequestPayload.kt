/*
 * Empty client-to-server packet that asks the server to send a full sync back to the requesting
 * player.
 */
package com.example.xaeroregions.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

data class SyncRequestPayload(val ignored: Boolean = true) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        val TYPE: CustomPacketPayload.Type<SyncRequestPayload> = CustomPacketPayload.Type(id("sync_request"))
        /**
         * Writes nothing and decodes to a fresh default instance, so ignored is always true on the
         * receiving side.
         */
        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, SyncRequestPayload> = StreamCodec.of(
            { _, _ -> },
            { SyncRequestPayload() }
        )
    }
}
