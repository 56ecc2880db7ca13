/*
 * Draws region fills, borders, icons, labels and point markers over a map screen, mapping world
 * and chunk coordinates to screen pixels through MapScreenState. Each region in view is filled one
 * row run of fog-visible chunks at a time: its polygon is clipped to the run's rectangle,
 * projected, triangulated and sent to the GPU with an alpha from the shared fade tracker. A region
 * that got any fill then gets a two-pixel border walked with Bresenham and drawn only over
 * explored map pixels. Icons and labels are drawn in a later pass, then point markers and the
 * selection preview.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.common.region.BlockPoint
import com.example.xaeroregions.common.region.ChunkKey
import com.example.xaeroregions.common.region.FadeTracker
import com.example.xaeroregions.common.region.FogClipper
import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionIconKind
import com.example.xaeroregions.common.region.RegionIconRef
import com.example.xaeroregions.common.region.RegionPointMarker
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.BufferUploader
import com.mojang.blaze3d.vertex.DefaultVertexFormat
import com.mojang.blaze3d.vertex.Tesselator
import com.mojang.blaze3d.vertex.VertexFormat
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.renderer.GameRenderer

object RegionOverlayRenderer {
    /**
     * Fills and borders come first and icons and labels get their own pass afterwards, so a label
     * is never covered by the fill of a region drawn later in the list.
     */
    fun render(screen: Screen, graphics: GuiGraphics, state: MapScreenState, partialTick: Float) {
        // Widens the visible chunk window by 2 chunks on every side so chunks cut by a screen edge
        // are still handed to the fog clipper.
        val minChunkX = state.screenToChunkX(0, screen) - 2
        val maxChunkX = state.screenToChunkX(screen.width, screen) + 2
        val minChunkZ = state.screenToChunkZ(0, screen) - 2
        val maxChunkZ = state.screenToChunkZ(screen.height, screen) + 2
        val now = System.currentTimeMillis()
        // Regions whose bounds miss the screen, plus a 32-block margin, are dropped before any
        // clipping work.
        val regions = ClientRegionStore.allInDimension(state.dimension).filter { intersectsScreenWorldBounds(screen, state, it) }

        for (region in regions) {
            // The border is skipped when no fill run was drawn, so a region with no visible chunks
            // shows no outline either.
            if (drawRegionFill(screen, graphics, state, region, minChunkX, minChunkZ, maxChunkX, maxChunkZ, now)) {
                drawRegionInlineBorder(screen, graphics, state, region)
            }
        }

        for (region in regions) {
            drawIconAndLabel(screen, graphics, state, region)
        }

        drawPointMarkers(screen, graphics, state)
        RegionToolController.renderSelectionPreview(screen, graphics, state)
    }

    /**
     * Shared by every render call, so fade progress per chunk key carries over from frame to
     * frame.
     */
    private val fadeTracker = FadeTracker(1500L)

    private fun drawRegionFill(
        screen: Screen,
        graphics: GuiGraphics,
        state: MapScreenState,
        region: Region,
        minChunkX: Int,
        minChunkZ: Int,
        maxChunkX: Int,
        maxChunkZ: Int,
        now: Long
    ): Boolean {
        // Only the keys of the returned map are used, as the set of visible chunks; an empty
        // result means nothing is drawn and the caller skips the border.
        val spans = FogClipper.visibleSpans(region, XaeroFogVisibility, minChunkX, minChunkZ, maxChunkX, maxChunkZ)
        if (spans.isEmpty()) return false
        return drawVisibleChunkFill(screen, graphics, state, region, spans.keys, now)
    }

    private fun drawVisibleChunkFill(
        screen: Screen,
        graphics: GuiGraphics,
        state: MapScreenState,
        region: Region,
        visibleChunks: Set<ChunkKey>,
        now: Long
    ): Boolean {
        var drew = false
        // Vertices become doubles because clipping against run rectangles makes fractional
        // intersection points.
        val worldPolygon = region.vertices.map { WorldPoint(it.x.toDouble(), it.z.toDouble()) }
        // Takes the top byte of the packed color; for 0x80FF0000 this gives 128.
        val baseAlpha = (region.argb ushr 24) and 0xff
        for (range in visibleChunkRanges(visibleChunks)) {
            // Fewer than 3 clipped points means the region has no area inside this run.
            val clipped = clipWorldPolygonToRect(worldPolygon, range.rect())
            if (clipped.size < 3) continue
            val polygon = worldScreenPolygon(screen, state, clipped)
            // Projection merges points less than half a pixel apart, so a thin sliver can drop
            // below a triangle here.
            if (polygon.size < 3) continue
            // The least faded chunk of the run decides the alpha of the whole run
            val fadeFactor = range.keys.minOf { fadeTracker.alpha(it, true, now) }
            // With baseAlpha 128, opacity 0.5 and fade 1.0 this gives 64; the result is clamped to
            // a valid byte.
            val alpha = (baseAlpha * region.opacity * fadeFactor).toInt().coerceIn(0, 255)
            val argb = withAlpha(region.argb, alpha)
            val triangles = triangulate(polygon)
            if (triangles.isEmpty()) continue
            // Each run is its own draw call with its own alpha.
            drawGpuTriangles(graphics, triangles, argb)
            drew = true
        }
        return drew
    }

    /**
     * A run covers chunk columns startX to endX inclusive in row z; rect gives its block-space
     * box, using endX + 1 so the last chunk is covered in full. For z = 2, startX = 3, endX = 5
     * the box runs from x 48 to 96 and z 32 to 48.
     */
    private data class ChunkRange(val z: Int, val startX: Int, val endX: Int, val keys: List<ChunkKey>) {
        fun rect(): WorldRect = WorldRect(
            left = startX * 16.0,
            top = z * 16.0,
            right = (endX + 1) * 16.0,
            bottom = (z + 1) * 16.0
        )
    }

    private data class WorldRect(val left: Double, val top: Double, val right: Double, val bottom: Double)
    private data class WorldPoint(val x: Double, val z: Double)
    private data class ScreenPoint(val x: Double, val y: Double) {
        /**
         * Points within half a pixel on both axes count as the same, which is how projection drops
         * duplicate vertices.
         */
        fun near(other: ScreenPoint): Boolean = abs(x - other.x) < 0.5 && abs(y - other.y) < 0.5
    }

    private fun drawRegionInlineBorder(
        screen: Screen,
        graphics: GuiGraphics,
        state: MapScreenState,
        region: Region
    ) {
        if (region.vertices.size < 2) return
        // The border always uses alpha 230 whatever the fill alpha is.
        val color = withAlpha(region.argb, 230)
        val polygon = screenPolygon(screen, state, region.vertices)
        if (polygon.size < 2) return
        drawPixelLineLoop(screen, graphics, state, region.dimension, polygon, color)
    }

    private fun drawIconAndLabel(screen: Screen, graphics: GuiGraphics, state: MapScreenState, region: Region) {
        // A null anchor means the region has no icon or label at all.
        val anchor = FogClipper.anchorVisibleOrFallback(region, XaeroFogVisibility) ?: return
        val sx = state.worldToScreenX(screen, anchor.x.toDouble())
        val sy = state.worldToScreenY(screen, anchor.z.toDouble())
        // Shifted 6 left, half the 12-pixel icon limit, and 16 up so the icon sits above the label
        // box.
        drawIcon(graphics, region.icon, sx - 6, sy - 16)
        val mc = Minecraft.getInstance()
        val font = mc.font
        // The category is shown in brackets only when it is non-null and not blank.
        val catSuffix = region.category?.takeIf { it.isNotBlank() }?.let { " [$it]" } ?: ""
        val label = "${region.displayName()}$catSuffix"
        val textWidth = font.width(label)
        // A translucent black box with 3 pixels of padding each side sits behind the text.
        graphics.fill(sx - textWidth / 2 - 3, sy - 5, sx + textWidth / 2 + 3, sy + font.lineHeight + 1, 0x99000000.toInt())
        graphics.drawString(font, label, sx - textWidth / 2, sy - 3, 0xFFFFFFFF.toInt(), false)
    }

    private fun drawPointMarkers(screen: Screen, graphics: GuiGraphics, state: MapScreenState) {
        for (point in ClientPointStore.allInDimension(state.dimension)) {
            val sx = state.worldToScreenX(screen, point.x.toDouble())
            val sy = state.worldToScreenY(screen, point.z.toDouble())
            // Markers more than 32 pixels off any screen edge are skipped.
            if (sx < -32 || sy < -32 || sx > screen.width + 32 || sy > screen.height + 32) continue
            // Point markers always use a predefined icon; the icon's top is 14 pixels above the
            // point and the label starts 2 pixels below the icon's bottom.
            val markerBottom = drawPointIcon(graphics, RegionIconRef(RegionIconKind.PREDEFINED, point.iconId), sx, sy - 14)
            drawPointLabel(graphics, point.displayLabel(), sx, markerBottom + 2)
        }
    }

    private fun drawPointLabel(graphics: GuiGraphics, label: String, centerX: Int, topY: Int) {
        val font = Minecraft.getInstance().font
        val textWidth = font.width(label)
        graphics.fill(centerX - textWidth / 2 - 3, topY, centerX + textWidth / 2 + 3, topY + font.lineHeight + 4, 0x99000000.toInt())
        graphics.drawString(font, label, centerX - textWidth / 2, topY + 2, 0xFFFFFFFF.toInt(), false)
    }

    private fun drawPointIcon(graphics: GuiGraphics, ref: RegionIconRef, centerX: Int, topY: Int): Int {
        val icon = ClientIconCache.icon(ref)
        val maxSize = 12
        // Integer division gives a whole scale: a 5x5 icon gets 12 / 5 = 2 and is drawn 10 pixels
        // wide, while a 16-pixel icon gets 0, which is raised to 1.
        val scale = max(1, maxSize / max(icon.width, icon.height))
        val totalWidth = icon.width * scale
        val left = centerX - totalWidth / 2
        drawIconPixels(graphics, icon, left, topY, scale)
        // Returns the icon's bottom edge so the caller can place the label under it.
        return topY + icon.height * scale
    }

    private fun drawIcon(graphics: GuiGraphics, ref: RegionIconRef, x: Int, y: Int) {
        val icon = ClientIconCache.icon(ref)
        val maxSize = 12
        val scale = max(1, maxSize / max(icon.width, icon.height))
        drawIconPixels(graphics, icon, x, y, scale)
    }

    private fun drawIconPixels(graphics: GuiGraphics, icon: PixelIcon, x: Int, y: Int, scale: Int) {
        for (py in 0 until icon.height) {
            for (px in 0 until icon.width) {
                val c = icon.pixels[py * icon.width + px]
                // Pixels with a zero alpha byte are skipped; each other pixel is filled as a scale
                // by scale square.
                if ((c ushr 24) != 0) graphics.fill(x + px * scale, y + py * scale, x + (px + 1) * scale, y + (py + 1) * scale, c)
            }
        }
    }

    /**
     * Both screen edges are mapped to world space and sorted with min and max, so the test holds
     * in either axis direction; the region box must overlap the view grown by 32 blocks.
     */
    private fun intersectsScreenWorldBounds(screen: Screen, state: MapScreenState, region: Region): Boolean {
        val leftWorld = min(
            state.screenToBlockX(0.0, screen),
            state.screenToBlockX(screen.width.toDouble(), screen)
        ) - 32
        val rightWorld = max(
            state.screenToBlockX(0.0, screen),
            state.screenToBlockX(screen.width.toDouble(), screen)
        ) + 32
        val topWorld = min(
            state.screenToBlockZ(0.0, screen),
            state.screenToBlockZ(screen.height.toDouble(), screen)
        ) - 32
        val bottomWorld = max(
            state.screenToBlockZ(0.0, screen),
            state.screenToBlockZ(screen.height.toDouble(), screen)
        ) + 32
        return region.bounds.maxX >= leftWorld &&
            region.bounds.minX <= rightWorld &&
            region.bounds.maxZ >= topWorld &&
            region.bounds.minZ <= bottomWorld
    }

    /**
     * Projects block vertices, drops consecutive near-duplicates and drops a last point that
     * repeats the first, so the loop is not closed twice.
     */
    private fun screenPolygon(screen: Screen, state: MapScreenState, vertices: List<BlockPoint>): List<ScreenPoint> {
        val out = ArrayList<ScreenPoint>(vertices.size)
        for (v in vertices) {
            val point = ScreenPoint(state.worldToScreenX(screen, v.x.toDouble()).toDouble(), state.worldToScreenY(screen, v.z.toDouble()).toDouble())
            if (out.lastOrNull()?.near(point) != true) out += point
        }
        if (out.size > 1 && out.first().near(out.last())) out.removeAt(out.lastIndex)
        return out
    }

    /**
     * Same projection and duplicate removal as screenPolygon, but for the fractional points left
     * by clipping.
     */
    private fun worldScreenPolygon(screen: Screen, state: MapScreenState, vertices: List<WorldPoint>): List<ScreenPoint> {
        val out = ArrayList<ScreenPoint>(vertices.size)
        for (v in vertices) {
            val point = ScreenPoint(state.worldToScreenX(screen, v.x).toDouble(), state.worldToScreenY(screen, v.z).toDouble())
            if (out.lastOrNull()?.near(point) != true) out += point
        }
        if (out.size > 1 && out.first().near(out.last())) out.removeAt(out.lastIndex)
        return out
    }

    private fun insetPolygon(points: List<ScreenPoint>, inset: Double): List<ScreenPoint> {
        if (points.isEmpty()) return emptyList()
        val centerX = points.sumOf { it.x } / points.size
        val centerY = points.sumOf { it.y } / points.size
        return points.map { point ->
            val dx = centerX - point.x
            val dy = centerY - point.y
            val distance = max(abs(dx), abs(dy))
            if (distance <= 0.0) point else ScreenPoint(
                x = point.x + (dx * inset / distance),
                y = point.y + (dy * inset / distance)
            )
        }
    }

    // Ear clipping; falls back to a triangle fan when no ear can be cut
    private fun triangulate(points: List<ScreenPoint>): List<ScreenPoint> {
        if (points.size < 3) return emptyList()
        if (points.size == 3) return points

        val indices = points.indices.toMutableList()
        val out = ArrayList<ScreenPoint>((points.size - 2) * 3)
        // The sign of the shoelace area gives the winding, which fixes which cross-product sign
        // counts as convex.
        val clockwise = signedArea(points) < 0.0
        var guard = 0

        // The guard caps the loop at n squared passes so a bad polygon cannot loop forever.
        while (indices.size > 3 && guard++ < points.size * points.size) {
            var clipped = false
            for (i in indices.indices) {
                val prev = indices[(i - 1 + indices.size) % indices.size]
                val cur = indices[i]
                val next = indices[(i + 1) % indices.size]
                val a = points[prev]
                val b = points[cur]
                val c = points[next]
                // Reflex and near-collinear corners cannot be ears.
                if (!isConvex(a, b, c, clockwise)) continue

                var containsPoint = false
                for (otherIndex in indices) {
                    if (otherIndex == prev || otherIndex == cur || otherIndex == next) continue
                    // Any other remaining vertex inside or on the candidate triangle blocks the
                    // cut, because the triangle would then cover area outside the polygon.
                    if (pointInTriangle(points[otherIndex], a, b, c)) {
                        containsPoint = true
                        break
                    }
                }
                if (containsPoint) continue

                out += a
                out += b
                out += c
                // Cutting the ear removes its tip vertex; the scan then starts again on the
                // smaller polygon.
                indices.removeAt(i)
                clipped = true
                break
            }
            // When no corner can be cut the loop stops, and any triangles already cut are kept.
            if (!clipped) break
        }

        // The last three indices left form the final triangle.
        if (indices.size == 3) {
            out += points[indices[0]]
            out += points[indices[1]]
            out += points[indices[2]]
        }

        // The fan is used only when ear clipping produced no triangle at all.
        return if (out.isNotEmpty()) out else triangleFan(points)
    }

    /**
     * Fans out from the first point: 5 points give triangles (0,1,2), (0,2,3) and (0,3,4).
     */
    private fun triangleFan(points: List<ScreenPoint>): List<ScreenPoint> {
        val out = ArrayList<ScreenPoint>((points.size - 2) * 3)
        val first = points[0]
        for (i in 1 until points.lastIndex) {
            out += first
            out += points[i]
            out += points[i + 1]
        }
        return out
    }

    /**
     * Shoelace formula; the square (0,0), (1,0), (1,1), (0,1) gives (0 + 1 + 1 + 0) / 2 = 1, and
     * the reverse order gives -1.
     */
    private fun signedArea(points: List<ScreenPoint>): Double {
        var area = 0.0
        for (i in points.indices) {
            val a = points[i]
            val b = points[(i + 1) % points.size]
            area += a.x * b.y - b.x * a.y
        }
        return area / 2.0
    }

    private fun isConvex(a: ScreenPoint, b: ScreenPoint, c: ScreenPoint, clockwise: Boolean): Boolean {
        val cross = cross(a, b, c)
        // The 0.0001 margin makes almost straight corners count as not convex.
        return if (clockwise) cross < -0.0001 else cross > 0.0001
    }

    /**
     * Same-side test: the point is inside unless the three cross products have mixed signs, so a
     * point on an edge counts as inside.
     */
    private fun pointInTriangle(point: ScreenPoint, a: ScreenPoint, b: ScreenPoint, c: ScreenPoint): Boolean {
        val c1 = cross(point, a, b)
        val c2 = cross(point, b, c)
        val c3 = cross(point, c, a)
        val hasNegative = c1 < 0.0 || c2 < 0.0 || c3 < 0.0
        val hasPositive = c1 > 0.0 || c2 > 0.0 || c3 > 0.0
        return !(hasNegative && hasPositive)
    }

    /**
     * Twice the signed area of triangle abc; its sign tells which side of line ab the point c is
     * on.
     */
    private fun cross(a: ScreenPoint, b: ScreenPoint, c: ScreenPoint): Double =
        (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)

    // Groups the chunks into horizontal runs of consecutive x per row
    private fun visibleChunkRanges(keys: Set<ChunkKey>): List<ChunkRange> {
        val out = ArrayList<ChunkRange>()
        // Rows go in rising z; for x values 1, 2 and 4 in one row this makes runs 1..2 and 4..4.
        for ((z, rowKeys) in keys.groupBy { it.z }.toSortedMap()) {
            val xs = rowKeys.sortedBy { it.x }
            var startX = xs.firstOrNull()?.x ?: continue
            var endX = startX
            var rowChunks = ArrayList<ChunkKey>()
            for (key in xs) {
                if (rowChunks.isEmpty()) {
                    startX = key.x
                    endX = key.x
                    rowChunks += key
                } else if (key.x == endX + 1) {
                    endX = key.x
                    rowChunks += key
                } else {
                    out += ChunkRange(z, startX, endX, rowChunks.toList())
                    rowChunks = ArrayList()
                    startX = key.x
                    endX = key.x
                    rowChunks += key
                }
            }
            if (rowChunks.isNotEmpty()) out += ChunkRange(z, startX, endX, rowChunks.toList())
        }
        return out
    }

    /**
     * Sutherland-Hodgman clipping, one rectangle edge per pass in the order left, right, top,
     * bottom, each pass feeding the next; the result can be empty.
     */
    private fun clipWorldPolygonToRect(points: List<WorldPoint>, rect: WorldRect): List<WorldPoint> {
        var out = points
        out = clipWorldPolygon(out, { it.x >= rect.left }, { a, b -> intersectVertical(a, b, rect.left) })
        out = clipWorldPolygon(out, { it.x <= rect.right }, { a, b -> intersectVertical(a, b, rect.right) })
        out = clipWorldPolygon(out, { it.z >= rect.top }, { a, b -> intersectHorizontal(a, b, rect.top) })
        out = clipWorldPolygon(out, { it.z <= rect.bottom }, { a, b -> intersectHorizontal(a, b, rect.bottom) })
        return out
    }

    private fun clipWorldPolygon(
        points: List<WorldPoint>,
        inside: (WorldPoint) -> Boolean,
        intersection: (WorldPoint, WorldPoint) -> WorldPoint
    ): List<WorldPoint> {
        if (points.isEmpty()) return emptyList()
        val out = ArrayList<WorldPoint>(points.size + 2)
        // Starting from the last point covers the closing edge back to the first point.
        var previous = points.last()
        var previousInside = inside(previous)
        for (current in points) {
            val currentInside = inside(current)
            if (currentInside) {
                // Going from outside to inside adds the crossing point and then the current point,
                // going from inside to outside adds only the crossing, and an edge with both ends
                // outside adds nothing.
                if (!previousInside) out += intersection(previous, current)
                out += current
            } else if (previousInside) {
                out += intersection(previous, current)
            }
            previous = current
            previousInside = currentInside
        }
        return out
    }

    private fun intersectVertical(a: WorldPoint, b: WorldPoint, x: Double): WorldPoint {
        val dx = b.x - a.x
        // An edge almost parallel to the clip line would divide by nearly zero, so the crossing
        // takes a's other coordinate instead.
        if (abs(dx) < 1.0e-9) return WorldPoint(x, a.z)
        // With a.x = 10, b.x = 30 and a clip line at 16, t = 0.3 and z moves 30% of the way from a
        // to b.
        val t = (x - a.x) / dx
        return WorldPoint(x, a.z + t * (b.z - a.z))
    }

    private fun intersectHorizontal(a: WorldPoint, b: WorldPoint, z: Double): WorldPoint {
        val dz = b.z - a.z
        if (abs(dz) < 1.0e-9) return WorldPoint(a.x, z)
        val t = (z - a.z) / dz
        return WorldPoint(a.x + t * (b.x - a.x), z)
    }

    private fun drawGpuTriangles(graphics: GuiGraphics, points: List<ScreenPoint>, color: Int) {
        // Blending is on for the translucent fill and depth testing is off for the draw, then both
        // are set back afterwards.
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.disableDepthTest()
        RenderSystem.setShader { GameRenderer.getPositionColorShader() }
        val matrix = graphics.pose().last().pose()
        // Triangle mode uses each three vertices in a row as one triangle, matching the
        // triangulate output; vertices go through the current pose matrix.
        val builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR)
        for (point in points) {
            builder.addVertex(matrix, point.x.toFloat(), point.y.toFloat(), 0f).setColor(color)
        }
        BufferUploader.drawWithShader(builder.buildOrThrow())
        RenderSystem.enableDepthTest()
        RenderSystem.disableBlend()
    }

    private fun drawPixelLineLoop(
        screen: Screen,
        graphics: GuiGraphics,
        state: MapScreenState,
        dimension: String,
        points: List<ScreenPoint>,
        color: Int
    ) {
        // The set is shared by every segment of the loop, so pixels where segments meet or thick
        // strokes overlap are filled only once and the translucent color does not stack.
        val seen = HashSet<Long>(screen.width + screen.height)
        val positiveArea = signedArea(points) > 0.0
        for (i in points.indices) {
            val segmentStart = points[i]
            val segmentEnd = points[(i + 1) % points.size]
            // The offset is taken from the unclipped segment, so clipping at the screen edge never
            // changes which side the stroke grows toward.
            val offset = outwardPixelOffset(segmentStart, segmentEnd, positiveArea)
            clipLineToScreen(screen, segmentStart, segmentEnd)?.let {
                drawPixelLine(screen, graphics, state, dimension, it, color, seen, offset)
            }
        }
    }

    // Bresenham line, drawn only over explored map pixels
    private fun drawPixelLine(
        screen: Screen,
        graphics: GuiGraphics,
        state: MapScreenState,
        dimension: String,
        line: ScreenLine,
        color: Int,
        seen: MutableSet<Long>,
        outward: PixelOffset
    ) {
        // Integer Bresenham: err keeps the gap between dx and dy steps, and e2 decides whether
        // this step moves in x, in y or in both.
        var x = line.x1
        var y = line.y1
        val dx = abs(line.x2 - line.x1)
        val dy = abs(line.y2 - line.y1)
        val sx = if (line.x1 < line.x2) 1 else -1
        val sy = if (line.y1 < line.y2) 1 else -1
        var err = dx - dy

        while (true) {
            // Fogged pixels are skipped but still walked, so the line goes on past them.
            if (isScreenPixelExplored(screen, state, dimension, x, y)) {
                drawStrokePixel(screen, graphics, x, y, color, seen, outward)
            }
            // The end point itself is drawn before the loop stops.
            if (x == line.x2 && y == line.y2) break
            val e2 = err * 2
            if (e2 > -dy) {
                err -= dy
                x += sx
            }
            if (e2 < dx) {
                err += dx
                y += sy
            }
        }
    }

    private fun isScreenPixelExplored(
        screen: Screen,
        state: MapScreenState,
        dimension: String,
        screenX: Int,
        screenY: Int
    ): Boolean {
        // Off-screen pixels count as unexplored; the sample is taken at the pixel's center, then
        // reduced from blocks to chunk coordinates.
        if (screenX !in 0 until screen.width || screenY !in 0 until screen.height) return false
        val worldX = state.screenToBlockX(screenX + 0.5, screen)
        val worldZ = state.screenToBlockZ(screenY + 0.5, screen)
        return XaeroFogVisibility.isExplored(
            dimension,
            BlockPoint.floorDiv16(worldX),
            BlockPoint.floorDiv16(worldZ)
        )
    }

    private fun drawStrokePixel(
        screen: Screen,
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        color: Int,
        seen: MutableSet<Long>,
        outward: PixelOffset
    ) {
        // Fills the box between the pixel and its offset: (1, 0) fills 2 pixels side by side and
        // (1, -1) fills a 2x2 block.
        val minOffsetX = min(0, outward.x)
        val maxOffsetX = max(0, outward.x)
        val minOffsetY = min(0, outward.y)
        val maxOffsetY = max(0, outward.y)
        for (ox in minOffsetX..maxOffsetX) {
            for (oy in minOffsetY..maxOffsetY) {
                drawPixel(screen, graphics, x + ox, y + oy, color, seen)
            }
        }
    }

    private fun drawPixel(
        screen: Screen,
        graphics: GuiGraphics,
        x: Int,
        y: Int,
        color: Int,
        seen: MutableSet<Long>
    ) {
        // Pixels outside the screen are never filled or recorded.
        if (x !in 0 until screen.width || y !in 0 until screen.height) return
        // Packs x into the high and y into the low 32 bits so each pixel is filled once
        val key = (x.toLong() shl 32) xor (y.toLong() and 0xffffffffL)
        if (seen.add(key)) {
            graphics.fill(x, y, x + 1, y + 1, color)
        }
    }

    /**
     * Turns the segment direction by 90 degrees, to the side chosen by winding, and snaps the
     * result to one pixel step. With a = (0,0), b = (10,0) and positive area the normal is (0,
     * -10), y is more than twice x, so the offset is (0, -1); sloped segments whose axes are
     * within a factor of 2 get a diagonal step.
     */
    private fun outwardPixelOffset(a: ScreenPoint, b: ScreenPoint, positiveArea: Boolean): PixelOffset {
        val dx = b.x - a.x
        val dy = b.y - a.y
        val outwardX = if (positiveArea) dy else -dy
        val outwardY = if (positiveArea) -dx else dx
        val absX = abs(outwardX)
        val absY = abs(outwardY)
        val x = when {
            absX > absY * 2.0 -> pixelSign(outwardX)
            absY > absX * 2.0 -> 0
            else -> pixelSign(outwardX)
        }
        val y = when {
            absY > absX * 2.0 -> pixelSign(outwardY)
            absX > absY * 2.0 -> 0
            else -> pixelSign(outwardY)
        }
        return PixelOffset(x, y)
    }

    private fun pixelSign(value: Double): Int = when {
        value > 0.0 -> 1
        value < 0.0 -> -1
        else -> 0
    }

    // Cohen-Sutherland clipping against the visible screen area
    private fun clipLineToScreen(screen: Screen, start: ScreenPoint, end: ScreenPoint): ScreenLine? {
        // The clip box is [0, width - 1] by [0, height - 1]. Both out codes zero accepts the line
        // and rounds it to pixels, a shared out bit rejects it, and otherwise the outside end is
        // moved onto the crossed edge and tested again.
        val left = 0.0
        val top = 0.0
        val right = (screen.width - 1).toDouble()
        val bottom = (screen.height - 1).toDouble()
        var x1 = start.x
        var y1 = start.y
        var x2 = end.x
        var y2 = end.y
        var code1 = outCode(x1, y1, left, top, right, bottom)
        var code2 = outCode(x2, y2, left, top, right, bottom)

        while (true) {
            if ((code1 or code2) == 0) return ScreenLine(x1.roundToInt(), y1.roundToInt(), x2.roundToInt(), y2.roundToInt())
            if ((code1 and code2) != 0) return null
            val codeOut = if (code1 != 0) code1 else code2
            val x: Double
            val y: Double
            when {
                codeOut and OUT_TOP != 0 -> {
                    // Guards the division in the line below against a zero y difference.
                    if (y2 == y1) return null
                    x = x1 + (x2 - x1) * (top - y1) / (y2 - y1)
                    y = top
                }
                codeOut and OUT_BOTTOM != 0 -> {
                    if (y2 == y1) return null
                    x = x1 + (x2 - x1) * (bottom - y1) / (y2 - y1)
                    y = bottom
                }
                codeOut and OUT_RIGHT != 0 -> {
                    if (x2 == x1) return null
                    y = y1 + (y2 - y1) * (right - x1) / (x2 - x1)
                    x = right
                }
                else -> {
                    if (x2 == x1) return null
                    y = y1 + (y2 - y1) * (left - x1) / (x2 - x1)
                    x = left
                }
            }
            if (codeOut == code1) {
                x1 = x
                y1 = y
                code1 = outCode(x1, y1, left, top, right, bottom)
            } else {
                x2 = x
                y2 = y
                code2 = outCode(x2, y2, left, top, right, bottom)
            }
        }
    }

    /**
     * Left and right bits cannot both be set, nor can top and bottom, because each pair is tested
     * with else-if.
     */
    private fun outCode(x: Double, y: Double, left: Double, top: Double, right: Double, bottom: Double): Int {
        var code = 0
        if (x < left) code = code or OUT_LEFT else if (x > right) code = code or OUT_RIGHT
        if (y < top) code = code or OUT_TOP else if (y > bottom) code = code or OUT_BOTTOM
        return code
    }

    private data class ScreenLine(val x1: Int, val y1: Int, val x2: Int, val y2: Int)
    private data class PixelOffset(val x: Int, val y: Int)

    /**
     * Single-bit flags, so one out code can hold a horizontal and a vertical side at once.
     */
    private const val OUT_LEFT = 1
    private const val OUT_RIGHT = 2
    private const val OUT_TOP = 4
    private const val OUT_BOTTOM = 8

    /**
     * Keeps the RGB bits and replaces the alpha byte: withAlpha(0x80FF0000, 230) gives 0xE6FF0000,
     * and alpha values outside 0..255 are clamped first.
     */
    private fun withAlpha(argb: Int, alpha: Int): Int = (argb and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)
}
