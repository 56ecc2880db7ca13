/*
 * Geometry tests for region polygons. They check containment at block centres, which chunks a
 * polygon covers with negative coordinates floored, row spans clipped to one chunk, and
 * FogClipper's handling of chunks that have not been explored. Regions are built by a local helper
 * with fixed colour and metadata.
 */
package com.example.xaeroregions.common.region

import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RegionGeometryTest {
    private fun region(vararg points: Pair<Int, Int>, anchor: BlockPoint? = null) = Region(
        UUID.randomUUID(), "minecraft:overworld", points.map { BlockPoint(it.first, it.second) },
        0xFF00FF00.toInt(), 1f, "R", null, RegionIconRef.DEFAULT, anchor, 0, 0, null, null,
    )

    private val square = region(0 to 0, 10 to 0, 10 to 10, 0 to 10)

    @Test
    fun `point in polygon is tested at block centres`() {
        assertTrue(RegionGeometry.pointInPolygon(BlockPoint(5, 5), square.vertices))
        // Block (0, 0) is tested at its centre (0.5, 0.5), which lies inside the square; block
        // (10, 5) is tested at 10.5, which lies outside it.
        assertTrue(RegionGeometry.pointInPolygon(BlockPoint(0, 0), square.vertices))
        assertFalse(RegionGeometry.pointInPolygon(BlockPoint(10, 5), square.vertices))
        assertFalse(RegionGeometry.pointInPolygon(BlockPoint(-1, 5), square.vertices))
    }

    @Test
    fun `chunks of a region leave out box chunks the polygon misses`() {
        val triangle = region(0 to 0, 47 to 0, 0 to 47)
        // The bounding box covers chunks 0..2 on both axes; (2,1), (1,2) and (2,2) are left out
        // because their nearest block centre, for example 32.5 + 16.5 = 49, is past the hypotenuse
        // at 47.
        assertEquals(setOf(0 to 0, 1 to 0, 2 to 0, 0 to 1, 1 to 1, 0 to 2), RegionGeometry.chunksForRegion(triangle))
    }

    @Test
    fun `negative coordinates floor into the chunk below`() {
        assertEquals(-1, BlockPoint(-1, -17).chunkX())
        // -1 / 16 floors to -1 and -17 / 16 floors to -2.
        assertEquals(-2, BlockPoint(-1, -17).chunkZ())
        val negative = region(-20 to -20, -5 to -20, -5 to -5, -20 to -5)
        // Blocks -20..-5 span chunk -2 (-32..-17) and chunk -1 (-16..-1) on each axis.
        assertEquals(setOf(-2 to -2, -1 to -2, -2 to -1, -1 to -1), RegionGeometry.chunksForRegion(negative))
    }

    @Test
    fun `scanline spans fill each row and clip to the chunk`() {
        // The square fills rows 0..9; row 10 is missing, which matches the centre rule above.
        assertEquals((0..9).map { BlockSpan(it, 0, 10) }, RegionGeometry.scanlineSpansForChunk(square, 0, 0))
        val strip = region(0 to 0, 40 to 0, 40 to 4, 0 to 4)
        // The 40-block strip is clipped to chunk 1, whose first column is block 16.
        assertEquals((0..3).map { BlockSpan(it, 16, 31) }, RegionGeometry.scanlineSpansForChunk(strip, 1, 0))
        // Chunk (0, 1) covers z 16..31, but the strip only reaches z 4, so there are no spans.
        assertTrue(RegionGeometry.scanlineSpansForChunk(strip, 0, 1).isEmpty())
    }

    @Test
    fun `fog clipper keeps explored chunks and falls back to the nearest visible candidate`() {
        val wide = region(0 to 0, 40 to 0, 40 to 10, 0 to 10)
        val onlyOrigin = ChunkVisibility { _, x, z -> x == 0 && z == 0 }
        // The strip spans chunk columns 0..2, and only the explored chunk (0, 0) keeps its spans.
        assertEquals(listOf(ChunkKey("minecraft:overworld", 0, 0)), FogClipper.visibleSpans(wide, onlyOrigin).keys.toList())
        // The centroid (20, 5) lies in unexplored chunk 1; the centre of chunk 0 is nearer than its vertices.
        assertEquals(BlockPoint(8, 8), FogClipper.anchorVisibleOrFallback(wide, onlyOrigin))
        // When every chunk is visible, the centroid (20, 5) is used as it is.
        assertEquals(BlockPoint(20, 5), FogClipper.anchorVisibleOrFallback(wide) { _, _, _ -> true })
        // When no chunk is visible, there is no anchor at all.
        assertNull(FogClipper.anchorVisibleOrFallback(wide) { _, _, _ -> false })
        assertFalse(FogClipper.fullyExplored(wide, onlyOrigin))
    }
}
