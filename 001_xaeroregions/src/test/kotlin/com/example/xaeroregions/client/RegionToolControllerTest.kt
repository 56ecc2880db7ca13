/*
 * Tests for RegionToolController on a real map screen. Drawing goes through clicks, drags and key
 * presses until Enter opens the editor, and the tests then save from the editor and compare the
 * result with the server's data. Others check the cases where Enter must leave the map open: no
 * permission, too few vertices, Escape, and losing creative mode while a selection is in progress.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.TestHost
import com.example.xaeroregions.TestHost.click
import com.example.xaeroregions.TestHost.type
import com.example.xaeroregions.common.region.BlockPoint
import com.example.xaeroregions.server.RegionSavedData
import java.nio.file.Path
import net.minecraft.world.level.GameType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.lwjgl.glfw.GLFW
import xaero.map.gui.GuiMap

class RegionToolControllerTest {
    @TempDir
    lateinit var world: Path
    private val mc get() = TestHost.minecraft

    /**
     * Returns whether the key was consumed, which the Escape check asserts.
     */
    private fun key(keyCode: Int) = mc.keyPressed(keyCode)

    @Test
    fun `a region drawn with the tool is saved from the editor`() {
        val dev = TestHost.start(world)
        val map = GuiMap().also(mc::setScreen)
        // (10, 10) hits the new-region button (x 4..94, y 4..24); the controller leaves clicks
        // over its own buttons alone, so this click starts the tool without adding a vertex.
        click(10, 10)
        listOf(300 to 150, 360 to 150, 360 to 210, 300 to 210).forEach { (x, y) -> click(x, y) }
        // Backspace removes the last vertex, (300, 210), leaving three.
        key(GLFW.GLFW_KEY_BACKSPACE)
        // A press on a vertex moves it instead of adding one.
        mc.mousePressed(360.0, 210.0, 0)
        // The press at (360, 210) is within GRAB_RADIUS of that vertex, so dragging to (380, 230)
        // moves it and the release lets go of it.
        mc.mouseDragged(380.0, 230.0, 0)
        mc.mouseReleased(380.0, 230.0, 0)
        key(GLFW.GLFW_KEY_ENTER)
        assertTrue(mc.screen is RegionEditScreen)

        click(210, 60)
        type("Spawn")
        // An 8-digit entry sets the alpha, a 6-digit one keeps it.
        click(210, 116)
        repeat(8) { key(GLFW.GLFW_KEY_BACKSPACE) }
        type("80112233")
        repeat(8) { key(GLFW.GLFW_KEY_BACKSPACE) }
        type("445566")
        click(210, 280)

        assertSame(map, mc.screen)
        val state = XaeroMapAccess.state(map)!!
        // The expected vertices go through the same screen-to-block conversion, so the test does
        // not depend on the map's zoom.
        val expected = listOf(300 to 150, 360 to 150, 380 to 230).map { (x, y) ->
            BlockPoint(state.screenToBlockX(x.toDouble(), map), state.screenToBlockZ(y.toDouble(), map))
        }
        val saved = RegionSavedData.get(TestHost.server).allRegions().single()
        assertEquals(expected, saved.vertices)
        assertEquals("Spawn", saved.name)
        // The alpha 0x80 comes from "80112233" and the RGB 445566 from the 6-digit entry typed
        // after it.
        assertEquals(0x80445566.toInt(), saved.argb)
        // createdBy is filled in with Dev's UUID although the controller sends null.
        assertEquals(dev.uuid, saved.createdBy)
        assertEquals(listOf(saved), ClientRegionStore.all())
    }

    @Test
    fun `the tool needs permission and three vertices, and ends on Escape or leaving creative`() {
        val dev = TestHost.start(world)
        val map = GuiMap().also(mc::setScreen)
        val corners = listOf(300 to 150, 360 to 150, 360 to 210)
        fun drawAndFinish(vertices: List<Pair<Int, Int>>) {
            vertices.forEach { (x, y) -> click(x, y) }
            key(GLFW.GLFW_KEY_ENTER)
        }

        ClientRegionStore.setPermission(false)
        mc.renderFrame(0f)
        click(10, 10)
        drawAndFinish(corners)
        // With permission off, the new-region button does not take the click, so no selection
        // starts and Enter leaves the map open.
        assertSame(map, mc.screen)

        ClientRegionStore.setPermission(true)
        mc.renderFrame(0f)
        click(10, 10)
        drawAndFinish(corners.take(2))
        // Two vertices are not enough, so Enter is consumed but the editor does not open.
        assertSame(map, mc.screen)
        assertTrue(key(GLFW.GLFW_KEY_ESCAPE))
        assertSame(map, mc.screen)
        // The Escape above ended the selection, so these clicks add nothing and Enter does
        // nothing.
        drawAndFinish(corners)
        assertSame(map, mc.screen)

        click(10, 10)
        corners.forEach { (x, y) -> click(x, y) }
        // Switching to survival removes the editing permission, and the selection in progress is
        // dropped with it.
        dev.setGameMode(GameType.SURVIVAL)
        assertFalse(ClientRegionStore.serverAllowsEditing)
        dev.setGameMode(GameType.CREATIVE)
        assertTrue(ClientRegionStore.serverAllowsEditing)
        // Getting permission back does not bring back the dropped vertices, so Enter stays on the
        // map.
        key(GLFW.GLFW_KEY_ENTER)
        assertSame(map, mc.screen)
    }
}
