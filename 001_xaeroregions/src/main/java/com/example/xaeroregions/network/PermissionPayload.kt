/*
 * Tells the receiver whether it may edit, as a single boolean. The codec writes and reads exactly
 * one boolean, so the payload occupies one byte on the wire.
 */
package com.example.xaeroregions.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

data class PermissionPayload(val canEdit: Boolean) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    companion object {
        val TYPE = CustomPacketPayload.Type<PermissionPayload>(id("permission"))

        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, PermissionPayload> = StreamCodec.of(
            { buf, payload -> buf.writeBoolean(payload.canEdit) },
            { buf -> PermissionPayload(buf.readBoolean()) }
        )
    }
}
