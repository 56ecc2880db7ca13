/*
 * Carries a custom icon's bytes together with its UUID and a name of at most 96 characters. The
 * codec writes the UUID, then the name, then the bytes through RegionCodecs, and the decoder reads
 * them back in that order. Equality and hashing are overridden so that the byte array takes part
 * by its contents.
 */
package com.example.xaeroregions.network

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import java.util.UUID

data class IconDataPayload(
    val iconId: UUID,
    val originalName: String,
    val bytes: ByteArray
) : CustomPacketPayload {

    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean =
        other is IconDataPayload &&
            iconId == other.iconId &&
            originalName == other.originalName &&
            bytes.contentEquals(other.bytes)

    /**
     * Combines the three fields with multiplier 31 and uses the array's content hash, so payloads
     * that are equal under equals also hash alike.
     */
    override fun hashCode(): Int =
        31 * (31 * iconId.hashCode() + originalName.hashCode()) + bytes.contentHashCode()

    companion object {
        val TYPE: CustomPacketPayload.Type<IconDataPayload> =
            CustomPacketPayload.Type(id("icon_data"))

        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, IconDataPayload> =
            StreamCodec.of(
                { buf, payload ->
                    buf.writeUUID(payload.iconId)
                    // The limit 96 matches readUtf(96) in the decoder, and a longer name fails to
                    // encode.
                    buf.writeUtf(payload.originalName, 96)
                    // Byte framing is left to RegionCodecs.writeIconBytes, which is paired with
                    // readIconBytes when decoding.
                    RegionCodecs.writeIconBytes(buf, payload.bytes)
                },
                { buf ->
                    IconDataPayload(
                        iconId = buf.readUUID(),
                        originalName = buf.readUtf(96),
                        bytes = RegionCodecs.readIconBytes(buf)
                    )
                }
            )
    }
}
