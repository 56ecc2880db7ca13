/*
 * Each client tick, this finds the region the player stands in and shows its title once on entry.
 * The smallest bounding-box area wins, and ties go to the nearest anchor. currentRegionId is
 * cleared when there is no player, level or region, so entering the region again shows the title
 * again. TravelersTitleBridge is tried first, and RegionTitleOverlay is the fallback.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.common.region.BlockPoint
import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionGeometry
import java.util.UUID
import net.minecraft.client.Minecraft

object RegionTitleController {
    private var currentRegionId: UUID? = null

    fun onClientTick() {
        // The overlay ticks even when there is no player, so a title already showing can finish.
        RegionTitleOverlay.tick()
        val minecraft = Minecraft.getInstance()
        val player = minecraft.player ?: run {
            currentRegionId = null
            return
        }
        val level = player.level() ?: run {
            currentRegionId = null
            return
        }

        val position = player.blockPosition()
        val point = BlockPoint(position.x, position.z)
        val dimension = ClientDimensionMatcher.normalize(level.dimension().location().toString())
        // Smallest enclosing region wins; ties go to the one whose anchor is nearest
        val region = ClientRegionStore.allInDimension(dimension)
            .asSequence()
            .filter { RegionGeometry.pointInPolygon(point, it.vertices) }
            .minWithOrNull(compareBy<Region> { boundsArea(it) }.thenBy { distanceTo(point, it.effectiveAnchor()) })

        if (region == null) {
            currentRegionId = null
            return
        }
        // Staying in the same region shows nothing new, so the title fires only on a change.
        if (currentRegionId == region.id) return

        currentRegionId = region.id
        if (!TravelersTitleBridge.show(region)) RegionTitleOverlay.show(region)
    }

    private fun boundsArea(region: Region): Long {
        // Bounds are inclusive, so minX 0 and maxX 9 give width 10, and Long math avoids Int
        // overflow.
        val width = region.bounds.maxX.toLong() - region.bounds.minX + 1L
        val height = region.bounds.maxZ.toLong() - region.bounds.minZ + 1L
        return width * height
    }

    private fun distanceTo(a: BlockPoint, b: BlockPoint): Long {
        val dx = a.x.toLong() - b.x.toLong()
        val dz = a.z.toLong() - b.z.toLong()
        // The squared distance is enough for ordering and avoids a square root.
        return dx * dx + dz * dz
    }
}
