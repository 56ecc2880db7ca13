/*
 * Geometry for region polygons of block coordinates on the x/z plane: bounding boxes, vertex
 * averages, point containment and chunk coverage. chunksForRegion walks every chunk in a region's
 * bounds and keeps those polygonIntersectsChunk accepts. That test tries vertices inside the
 * chunk, then chunk corners through pointInPolygon, then edges crossing the chunk square.
 * scanlineSpansForChunk runs the same chunk test before turning each block row into filled x
 * ranges. Every method treats the vertex list as a closed polygon through forEachEdge and keeps no
 * state between calls.
 */
package com.example.xaeroregions.common.region

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object RegionGeometry {
    /**
     * Seeds both extremes from the first vertex, then widens them in one pass; an empty list fails
     * the require with IllegalArgumentException.
     */
    fun bounds(vertices: List<BlockPoint>): RegionBounds {
        require(vertices.isNotEmpty()) { "vertices cannot be empty" }
        var minX = vertices.first().x
        var maxX = vertices.first().x
        var minZ = vertices.first().z
        var maxZ = vertices.first().z

        vertices.drop(1).forEach { point ->
            minX = min(minX, point.x)
            maxX = max(maxX, point.x)
            minZ = min(minZ, point.z)
            maxZ = max(maxZ, point.z)
        }

        return RegionBounds(minX, minZ, maxX, maxZ)
    }

    /**
     * Averages the vertices, not the polygon area, summing as Long so many large coordinates
     * cannot overflow Int; x values 0, 0 and 5 give 5/3 ≈ 1.67, rounded to 2.
     */
    fun centroid(vertices: List<BlockPoint>): BlockPoint {
        require(vertices.isNotEmpty()) { "vertices cannot be empty" }
        val sumX = vertices.sumOf { it.x.toLong() }
        val sumZ = vertices.sumOf { it.z.toLong() }
        return BlockPoint(
            (sumX.toDouble() / vertices.size).roundToInt(),
            (sumZ.toDouble() / vertices.size).roundToInt()
        )
    }

    // Even-odd ray cast, tested at the centre of the block.
    fun pointInPolygon(point: BlockPoint, vertices: List<BlockPoint>): Boolean {
        var inside = false
        // Starting j at the last index makes the first pair the closing edge back to vertex 0; an
        // empty list skips the loop and returns false.
        var j = vertices.lastIndex
        val px = point.x + 0.5
        val pz = point.z + 0.5

        for (i in vertices.indices) {
            val vi = vertices[i]
            val vj = vertices[j]

            // Only edges that straddle pz count, so horizontal edges are skipped and the division
            // never sees zero; for the square (0,0),(10,0),(10,10),(0,10) and point (3,3), only
            // the edge at x=10 lies right of 3.5, giving inside.
            val intersects =
                ((vi.z > pz) != (vj.z > pz)) &&
                    (px < ((vj.x - vi.x) * (pz - vi.z) / (vj.z - vi.z)) + vi.x)

            if (intersects) {
                inside = !inside
            }
            j = i
        }

        return inside
    }

    /**
     * Yields chunks row by row, z outer and x inner, over inclusive ranges, lazily so large bounds
     * are not held in memory.
     */
    fun chunksForBounds(bounds: RegionBounds): Sequence<Pair<Int, Int>> {
        return sequence {
            for (cz in bounds.minChunkZ()..bounds.maxChunkZ()) {
                for (cx in bounds.minChunkX()..bounds.maxChunkX()) {
                    yield(cx to cz)
                }
            }
        }
    }

    fun chunksForRegion(region: Region): Set<Pair<Int, Int>> =
        chunksForBounds(region.bounds)
            .filter { (cx, cz) -> polygonIntersectsChunk(region.vertices, cx, cz) }
            .toSet()

    fun polygonIntersectsChunk(vertices: List<BlockPoint>, chunkX: Int, chunkZ: Int): Boolean {
        // Chunk 2 covers blocks 32..47; chunk -1 covers -16..-1.
        val left = chunkX * 16
        val right = left + 15
        val top = chunkZ * 16
        val bottom = top + 15

        if (vertices.any { it.x in left..right && it.z in top..bottom }) {
            return true
        }

        val corners = listOf(
            BlockPoint(left, top),
            BlockPoint(right, top),
            BlockPoint(right, bottom),
            BlockPoint(left, bottom)
        )

        // Catches a chunk lying wholly inside the polygon with no vertex in it.
        if (corners.any { pointInPolygon(it, vertices) }) {
            return true
        }

        // Catches an edge passing through the chunk without a vertex or corner inside; the return
        // leaves polygonIntersectsChunk because forEachEdge is inline.
        forEachEdge(vertices) { a, b ->
            if (segmentIntersectsRect(a, b, left.toDouble(), top.toDouble(), (right + 1.0), (bottom + 1.0))) {
                return true
            }
        }

        return false
    }

    // For each block row of the chunk, pairs up sorted edge crossings into filled x ranges.
    fun scanlineSpansForChunk(region: Region, chunkX: Int, chunkZ: Int): List<BlockSpan> {
        if (!region.bounds.intersectsChunk(chunkX, chunkZ)) {
            return emptyList()
        }
        if (!polygonIntersectsChunk(region.vertices, chunkX, chunkZ)) {
            return emptyList()
        }

        // Rows are clamped to both the chunk and the region bounds, while x is clamped only to the
        // chunk when spans are built.
        val minZ = max(region.bounds.minZ, chunkZ * 16)
        val maxZ = min(region.bounds.maxZ, chunkZ * 16 + 15)
        val minX = chunkX * 16
        val maxX = chunkX * 16 + 15
        val spans = ArrayList<BlockSpan>(16)

        for (z in minZ .. maxZ) {
            val scanZ = z + 0.5
            val xs = mutableListOf<Double>()

            forEachEdge(region.vertices) { a, b ->
                val crosses = (a.z <= scanZ && b.z > scanZ) || (b.z <= scanZ && a.z > scanZ)
                if (crosses) {
                    val t = (scanZ - a.z) / (b.z - a.z)
                    xs += a.x + (t * (b.x - a.x))
                }
            }

            // Sorted crossings alternate entering and leaving the polygon, so consecutive pairs
            // bound filled ranges.
            xs.sort()

            for (i in 0 until xs.size - 1 step 2) {
                // ceil and floor keep whole blocks between crossings; in chunk 0, crossings -5.2
                // and 7.8 give blocks 0..7.
                val start = max(minX, ceil(xs[i]).toInt())
                val end = min(maxX, floor(xs[i + 1]).toInt())
                // Crossings 4.2 and 4.8 give start 5 and end 4, so no block fills and the pair is
                // dropped.
                if (start <= end) {
                    spans += BlockSpan(z = z, startX = start, endX = end)
                }
            }
        }

        return spans
    }

    fun sampledEdgePoints(vertices: List<BlockPoint>, stepBlocks: Int = 1): List<BlockPoint> {
        // Steps below 1 act as 1.
        val step = max(1, stepBlocks)
        val result = ArrayList<BlockPoint>()
        forEachEdge(vertices) { a, b ->
            val dx = b.x - a.x
            val dz = b.z - a.z
            // With step 1 there is one sample per block along the longer axis, e.g. dx=10, dz=3
            // gives count 10 and 11 points; the endpoints repeat on the next edge.
            val count = max(abs(dx), abs(dz)) / step
            for (i in 0..count) {
                // When the edge is shorter than the step, count is 0 and only the start point is
                // emitted; with step 4 and dx=10, count 2 gives x offsets 0, 5, 10.
                val t = if (count == 0) 0.0 else (i.toDouble() / count.toDouble())
                result += BlockPoint(
                    x = (a.x + dx * t).roundToInt(),
                    z = (a.z + dz * t).roundToInt()
                )
            }
        }
        return result
    }

    // Visits every edge of the closed polygon, including the one back to the first vertex.
    private inline fun forEachEdge(vertices: List<BlockPoint>, action: (BlockPoint, BlockPoint) -> Unit) {
        // A single vertex yields one edge joining it to itself.
        for (i in vertices.indices) {
            val next = if (i == vertices.lastIndex) 0 else i + 1
            action(vertices[i], vertices[next])
        }
    }

    private fun segmentIntersectsRect(
        a: BlockPoint,
        b: BlockPoint,
        left: Double,
        top: Double,
        right: Double,
        bottom: Double
    ): Boolean {
        // An endpoint inside the square, borders included, settles it; otherwise the segment must
        // cross a side.
        if (a.x.toDouble() in left..right && a.z.toDouble() in top..bottom) return true
        if (b.x.toDouble() in left..right && b.z.toDouble() in top..bottom) return true

        return linesIntersect(a.x.toDouble(), a.z.toDouble(), b.x.toDouble(), b.z.toDouble(), left, top, right, top) ||
            linesIntersect(a.x.toDouble(), a.z.toDouble(), b.x.toDouble(), b.z.toDouble(), right, top, right, bottom) ||
            linesIntersect(a.x.toDouble(), a.z.toDouble(), b.x.toDouble(), b.z.toDouble(), right, bottom, left, bottom) ||
            linesIntersect(a.x.toDouble(), a.z.toDouble(), b.x.toDouble(), b.z.toDouble(), left, bottom, left, top)
    }

    private fun linesIntersect(
        ax: Double,
        az: Double,
        bx: Double,
        bz: Double,
        cx: Double,
        cz: Double,
        dx: Double,
        dz: Double
    ): Boolean {
        fun orient(px: Double, pz: Double, qx: Double, qz: Double, rx: Double, rz: Double): Double {
            return (qx - px) * (rz - pz) - (qz - pz) * (rx - px)
        }

        val o1 = orient(ax, az, bx, bz, cx, cz)
        val o2 = orient(ax, az, bx, bz, dx, dz)
        val o3 = orient(cx, cz, dx, dz, ax, az)
        val o4 = orient(cx, cz, dx, dz, bx, bz)
        // Each segment's endpoints must lie on opposite sides of, or on, the other's line, so
        // touching counts as intersecting.
        return o1 * o2 <= 0.0 && o3 * o4 <= 0.0
    }
}
