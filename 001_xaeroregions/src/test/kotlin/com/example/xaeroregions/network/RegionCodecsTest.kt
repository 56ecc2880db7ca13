/*
 * Round-trip tests for the network codecs. A payload is encoded into a RegistryFriendlyByteBuf and
 * decoded back, and the result is compared with the original. Point payloads are also checked for
 * the clean-up applied during decoding.
 */
package com.example.xaeroregions.network

import com.example.xaeroregions.common.region.BlockPoint
import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionIconKind
import com.example.xaeroregions.common.region.RegionIconRef
import com.example.xaeroregions.common.region.RegionPointMarker
import com.example.xaeroregions.common.region.RegionPointMode
import java.util.UUID
import net.minecraft.network.RegistryFriendlyByteBuf
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RegionCodecsTest {
    /**
     * Negative coordinates, a custom icon, a category, an anchor and a null updatedBy cover the
     * signed and optional fields.
     */
    private val region = Region(
        UUID.randomUUID(), "minecraft:the_nether", listOf(BlockPoint(-5, 3), BlockPoint(9, -40), BlockPoint(100, 7)),
        0x80FF0000.toInt(), 0.5f, "Spawn", "Town", RegionIconRef(RegionIconKind.CUSTOM, UUID.randomUUID().toString()),
        BlockPoint(1, 2), 10L, 20L, UUID.randomUUID(), null,
    )
    private val point = RegionPointMarker(
        UUID.randomUUID(), UUID.randomUUID(), "Dev", "minecraft:overworld", -3, 64, 17,
        RegionPointMode.WAIT_ENTER, "town", "Gate", 30L, null,
    )

    @Test
    fun `full sync round trips regions points and icon ids in order`() {
        // The second region nulls category and anchor, so both the present and the absent form of
        // each optional field are encoded.
        val payload = FullSyncPayload(listOf(region, region.copy(id = UUID.randomUUID(), category = null, anchor = null)), listOf(point), listOf(UUID.randomUUID()))
        val buf = RegistryFriendlyByteBuf()
        FullSyncPayload.STREAM_CODEC.encode(buf, payload)
        // Decoding reads a new buffer built from the written bytes, not the buffer that was
        // written to.
        assertEquals(payload, FullSyncPayload.STREAM_CODEC.decode(RegistryFriendlyByteBuf(buf.toByteArray())))
    }

    @Test
    fun `decoded points are sanitised`() {
        val buf = RegistryFriendlyByteBuf()
        UpsertPointPayload.STREAM_CODEC.encode(buf, UpsertPointPayload(point.copy(iconId = "daungeon", label = "  ")))
        val decoded = UpsertPointPayload.STREAM_CODEC.decode(buf).point
        // The misspelt icon id "daungeon" decodes as "dungeon", and the blank label becomes
        // "Point".
        assertEquals("dungeon", decoded.iconId)
        assertEquals("Point", decoded.label)
    }
}
