package com.example.xaeroregions.client

import com.example.xaeroregions.common.region.BlockPoint
import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionIconRef
import java.util.UUID
import kotlin.math.abs
import kotlin.math.max
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.neoforged.neoforge.client.event.ScreenEvent
import org.lwjgl.glfw.GLFW

/**
 * Region selection tool on the map screen: the buttons that start a new region or open the
 * manager, and the vertices clicked on the map until Enter hands them to the editor.
 */
object RegionToolController {
    /** A press within this many GUI pixels of a vertex grabs it instead of adding a new one. */
    private const val GRAB_RADIUS = 4
    /**
     * Colour every region drawn with the tool starts with, until the editor changes it.
     */
    private const val DEFAULT_ARGB = 0x803FA7FF.toInt()

    /**
     * True from the New region button until Enter, Escape or loss of editing permission ends the
     * selection.
     */
    private var active = false
    private val vertices = ArrayList<BlockPoint>()
    /**
     * Index into vertices of the vertex being dragged, or -1 when none is held.
     */
    private var heldVertex = -1
    /**
     * Block under the mouse on the map, refreshed each render tick; null while the mouse is off
     * the map.
     */
    private var cursor: BlockPoint? = null
    private var newRegionButton: Button? = null
    private var managerButton: Button? = null

    /**
     * Runs on every init of the map screen, including resizes, so the buttons are built anew and
     * checked against the permission each time.
     */
    fun onInit(event: ScreenEvent.Init.Post) {
        val mapScreen = event.screen
        if (!XaeroMapAccess.isMapScreen(mapScreen)) return
        newRegionButton = Button.builder(Component.translatable("xaeroregions.button.new_region")) {
            // Starting a new region drops any vertices left from the previous selection.
            cancelSelection()
            active = true
        }.bounds(4, 4, 90, 20).build().also(event::addListener)
        managerButton = Button.builder(Component.translatable("xaeroregions.button.regions")) {
            Minecraft.getInstance().setScreen(RegionManagerScreen(mapScreen))
        }.bounds(98, 4, 90, 20).build().also(event::addListener)
        updateAvailability(mapScreen)
    }

    /**
     * The buttons show only while the server allows editing; losing that permission also drops a
     * selection in progress.
     */
    fun updateAvailability(screen: Screen) {
        if (!XaeroMapAccess.isMapScreen(screen)) return
        val allowed = ClientRegionStore.serverAllowsEditing
        newRegionButton?.visible = allowed
        managerButton?.visible = allowed
        if (!allowed && active) cancelSelection()
    }

    fun onMousePressed(screen: Screen, button: Int, mouseX: Double, mouseY: Double): Boolean {
        // Only left presses draw; any other press goes on to the map.
        if (!selecting(screen) || button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false
        // The tool's own buttons keep their clicks.
        if (listOfNotNull(newRegionButton, managerButton).any { it.isMouseOver(mouseX, mouseY) }) return false
        val state = XaeroMapAccess.state(screen, mouseX, mouseY) ?: return false
        // Each vertex gets a box of plus or minus GRAB_RADIUS pixels on both axes. Where boxes
        // overlap, the first vertex in list order wins, and -1 means no vertex was hit.
        heldVertex = vertices.indexOfFirst {
            val (x, y) = onScreen(screen, state, it)
            abs(x - mouseX) <= GRAB_RADIUS && abs(y - mouseY) <= GRAB_RADIUS
        }
        // No vertex was hit, so the block under the mouse is added at the end of the list.
        if (heldVertex < 0) vertices += blockUnder(screen, state, mouseX, mouseY)
        return true
    }

    fun onMouseDragged(screen: Screen, button: Int, mouseX: Double, mouseY: Double): Boolean {
        // With no vertex held, the drag is left to the map.
        if (!selecting(screen) || heldVertex < 0) return false
        val state = XaeroMapAccess.state(screen, mouseX, mouseY) ?: return false
        vertices[heldVertex] = blockUnder(screen, state, mouseX, mouseY)
        return true
    }

    fun onMouseReleased(screen: Screen, button: Int, mouseX: Double, mouseY: Double): Boolean {
        if (!selecting(screen) || heldVertex < 0) return false
        // Only a release that ends a vertex drag is consumed.
        heldVertex = -1
        return true
    }

    /** Holds the map's zoom still while a vertex is being moved. */
    fun onMouseScrolled(screen: Screen, mouseX: Double, mouseY: Double): Boolean = selecting(screen) && heldVertex >= 0

    fun onKeyPressed(screen: Screen, keyCode: Int): Boolean {
        if (!selecting(screen)) return false
        when (keyCode) {
            GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                // Fewer than three vertices enclose no area, so Enter waits for more.
                if (vertices.size < 3) return true
                // With no map state, the key is still consumed and the vertices are kept for
                // another try.
                val state = XaeroMapAccess.state(screen) ?: return true
                val region = Region(
                    id = UUID.randomUUID(),
                    dimension = state.dimension,
                    vertices = vertices.toList(),
                    argb = DEFAULT_ARGB,
                    opacity = 1f,
                    name = "",
                    category = null,
                    icon = RegionIconRef.DEFAULT,
                    anchor = null,
                    createdAt = 0L,
                    updatedAt = 0L,
                    createdBy = null,
                    updatedBy = null,
                )
                // Cleared before the editor opens, so no selection is left on the map when it
                // returns.
                cancelSelection()
                Minecraft.getInstance().setScreen(RegionEditScreen(screen, region, isNew = true))
            }
            // Removes the newest vertex; on an empty list the key is still consumed.
            GLFW.GLFW_KEY_BACKSPACE -> if (vertices.isNotEmpty()) vertices.removeAt(vertices.lastIndex)
            // Consumed, so Escape ends the selection and leaves the map open.
            GLFW.GLFW_KEY_ESCAPE -> cancelSelection()
            else -> return false
        }
        return true
    }

    fun onMapRenderTick(screen: Screen, mouseX: Int, mouseY: Int) {
        if (!XaeroMapAccess.isMapScreen(screen)) return
        // Tracked even when no selection is active, so the trailing edge has a target as soon as
        // one starts.
        cursor = XaeroMapAccess.state(screen, mouseX.toDouble(), mouseY.toDouble())?.let { BlockPoint(it.mouseBlockX, it.mouseBlockZ) }
    }

    /**
     * Draws the edges between the vertices, the edge from the last one to the cursor, and a
     * square on each vertex.
     */
    fun renderSelectionPreview(screen: Screen, graphics: GuiGraphics, state: MapScreenState) {
        if (!selecting(screen) || vertices.isEmpty()) return
        val points = vertices.map { onScreen(screen, state, it) }
        // The cursor joins the end of the path only while it is over the map.
        val path = points + listOfNotNull(cursor?.let { onScreen(screen, state, it) })
        path.zipWithNext().forEach { (a, b) -> drawLine(graphics, a, b, 0xFFFFFF55.toInt()) }
        // The fill's end is exclusive, so x - 2 until x + 3 gives a 5-by-5 square centred on the
        // vertex.
        points.forEach { (x, y) -> graphics.fill(x - 2, y - 2, x + 3, y + 3, 0xFFFFFFFF.toInt()) }
    }

    fun cancelSelection() {
        active = false
        vertices.clear()
        heldVertex = -1
    }

    /**
     * Both must hold: a selection left active does nothing on other screens.
     */
    private fun selecting(screen: Screen): Boolean = active && XaeroMapAccess.isMapScreen(screen)

    private fun blockUnder(screen: Screen, state: MapScreenState, mouseX: Double, mouseY: Double): BlockPoint =
        BlockPoint(state.screenToBlockX(mouseX, screen), state.screenToBlockZ(mouseY, screen))

    /** Where the centre of the block lands on the screen. */
    private fun onScreen(screen: Screen, state: MapScreenState, point: BlockPoint): Pair<Int, Int> =
        state.worldToScreenX(screen, point.x + 0.5) to state.worldToScreenY(screen, point.z + 0.5)

    private fun drawLine(graphics: GuiGraphics, from: Pair<Int, Int>, to: Pair<Int, Int>, color: Int) {
        // One step per pixel along the longer axis, and at least one so a zero-length line still
        // draws its point without dividing by zero. From (0, 0) to (4, 2) this takes 4 steps and
        // draws (0,0), (1,0), (2,1), (3,1), (4,2).
        val steps = max(abs(to.first - from.first), abs(to.second - from.second)).coerceAtLeast(1)
        for (i in 0..steps) {
            val x = from.first + (to.first - from.first) * i / steps
            val y = from.second + (to.second - from.second) * i / steps
            graphics.fill(x, y, x + 1, y + 1, color)
        }
    }
}
