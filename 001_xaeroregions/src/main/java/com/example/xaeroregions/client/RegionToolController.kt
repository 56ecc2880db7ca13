package com.example.xaeroregions.client

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.neoforged.neoforge.client.event.ScreenEvent

/**
 * Region selection tool on the map screen; its behaviour comes with the client-side issue.
 */
object RegionToolController {
    fun onInit(event: ScreenEvent.Init.Post): Unit = throw UnsupportedOperationException("region tool: client-side issue")
    fun updateAvailability(screen: Screen): Unit = throw UnsupportedOperationException("region tool: client-side issue")
    fun onMousePressed(screen: Screen, button: Int, mouseX: Double, mouseY: Double): Boolean = throw UnsupportedOperationException("region tool: client-side issue")
    fun onMouseDragged(screen: Screen, button: Int, mouseX: Double, mouseY: Double): Boolean = throw UnsupportedOperationException("region tool: client-side issue")
    fun onMouseReleased(screen: Screen, button: Int, mouseX: Double, mouseY: Double): Boolean = throw UnsupportedOperationException("region tool: client-side issue")
    fun onMouseScrolled(screen: Screen, mouseX: Double, mouseY: Double): Boolean = throw UnsupportedOperationException("region tool: client-side issue")
    fun onKeyPressed(screen: Screen, keyCode: Int): Boolean = throw UnsupportedOperationException("region tool: client-side issue")
    fun onMapRenderTick(screen: Screen, mouseX: Int, mouseY: Int): Unit = throw UnsupportedOperationException("region tool: client-side issue")
    fun renderSelectionPreview(screen: Screen, graphics: GuiGraphics, state: MapScreenState): Unit = throw UnsupportedOperationException("region tool: client-side issue")
    fun cancelSelection(): Unit = throw UnsupportedOperationException("region tool: client-side issue")
}
