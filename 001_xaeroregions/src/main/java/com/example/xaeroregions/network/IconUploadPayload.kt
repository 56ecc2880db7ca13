/*
 * Carries an uploaded icon image as a custom payload: an icon UUID, the original file name and the
 * raw image bytes. STREAM_CODEC writes these three fields and reads them back in the same order.
 * It hands the byte array to RegionCodecs, so the icon size cap is shared with the other codecs.
 */
package com.example.xaeroregions.network

import java.util.UUID

import net.minecraft.network.RegistryFriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload

data class IconUploadPayload(
    val iconId: UUID,
    val originalName: String,
    val bytes: ByteArray,
) : CustomPacketPayload {
    override fun type(): CustomPacketPayload.Type<out CustomPacketPayload> = TYPE

    /**
     * A data class compares ByteArray fields by reference, so equals and hashCode are overridden
     * to compare the bytes by content. Two payloads holding equal bytes in separate arrays are
     * then equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IconUploadPayload) return false
        return iconId == other.iconId &&
            originalName == other.originalName &&
            bytes.contentEquals(other.bytes)
    }

    override fun hashCode(): Int {
        var result = iconId.hashCode()
        result = 31 * result + originalName.hashCode()
        result = 31 * result + bytes.contentHashCode()
        return result
    }

    companion object {
        val TYPE = CustomPacketPayload.Type<IconUploadPayload>(id("icon_upload"))

        val STREAM_CODEC: StreamCodec<RegistryFriendlyByteBuf, IconUploadPayload> = StreamCodec.of(
            { buf, payload ->
                buf.writeUUID(payload.iconId)
                // The reader uses the same 96-character limit, so both sides agree on the name
                // bound.
                buf.writeUtf(payload.originalName, 96)
                RegionCodecs.writeIconBytes(buf, payload.bytes)
            },
            { buf -> IconUploadPayload(buf.readUUID(), buf.readUtf(96), RegionCodecs.readIconBytes(buf)) }
        )
    }
}
