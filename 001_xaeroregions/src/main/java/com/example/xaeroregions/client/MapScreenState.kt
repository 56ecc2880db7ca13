/*
 * Converts between world block coordinates and GUI coordinates for a map view centred on the
 * camera. World offset times scale gives window pixels, and dividing by guiScale gives GUI units.
 */
package com.example.xaeroregions.client

import net.minecraft.client.gui.screens.Screen

data class MapScreenState(
    val cameraX: Double,
    val cameraZ: Double,
    val scale: Double,
    val mouseBlockX: Int,
    val mouseBlockZ: Int,
    val guiScale: Double,
    val windowWidth: Int,
    val windowHeight: Int,
    val dimension: String
) {
    /**
     * Example: cameraX 100, scale 2, windowWidth 800, guiScale 2, blockX 110 gives ((10*2)+400)/2
     * = 210.
     */
    fun worldToScreenX(screen: Screen, blockX: Double): Int = (((blockX - cameraX) * scale + windowWidth / 2.0) / guiScale).toInt()
    fun worldToScreenY(screen: Screen, blockZ: Double): Int = (((blockZ - cameraZ) * scale + windowHeight / 2.0) / guiScale).toInt()
    fun screenToChunkX(screenX: Int, screen: Screen): Int = kotlin.math.floor(screenToBlockX(screenX.toDouble(), screen) / 16.0).toInt()
    fun screenToChunkZ(screenY: Int, screen: Screen): Int = kotlin.math.floor(screenToBlockZ(screenY.toDouble(), screen) / 16.0).toInt()
    /**
     * This reverses worldToScreenX, and floor keeps negative coordinates on the correct block, so
     * -0.5 becomes -1 rather than 0.
     */
    fun screenToBlockX(screenX: Double, screen: Screen): Int = kotlin.math.floor(((screenX * guiScale) - windowWidth / 2.0) / scale + cameraX).toInt()
    fun screenToBlockZ(screenY: Double, screen: Screen): Int = kotlin.math.floor(((screenY * guiScale) - windowHeight / 2.0) / scale + cameraZ).toInt()
}
