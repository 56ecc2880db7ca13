/*
 * Tests for the region title overlay and the map overlay, run through TestHost. Each test starts a
 * server on its own temporary world, sends regions as the editor would, moves the player with goto
 * and advances ticks. It then either reads the overlay's private title by reflection or samples
 * pixels from a rendered frame. The mod list and System.out are process-wide, so the test that
 * changes them puts them back in its finally block.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.TestHost
import com.example.xaeroregions.XaeroRegionsMod
import com.example.xaeroregions.common.region.BlockPoint
import com.example.xaeroregions.network.RegionNetwork
import com.yungnickyoung.minecraft.travelerstitles.TravelersTitlesCommon
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import java.util.UUID
import net.minecraft.network.chat.Component
import net.neoforged.fml.ModList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import xaero.map.gui.GuiMap

class RegionOverlayTest {
    @TempDir
    lateinit var world: Path
    private val mc get() = TestHost.minecraft

    /**
     * Reads the private field "title" of RegionTitleOverlay by reflection and returns its text, or
     * null while no title shows; renaming that field breaks every assertion that uses this helper.
     */
    private fun title(): String? = RegionTitleOverlay::class.java.getDeclaredField("title")
        .apply { isAccessible = true }.get(RegionTitleOverlay)?.let { (it as Component).string }

    @Test
    fun `entering a region shows its title once, smallest first, and again after leaving`() {
        val dev = TestHost.start(world)
        RegionNetwork.sendRegionUpsert(TestHost.region("Outer", size = 64))
        RegionNetwork.sendRegionUpsert(TestHost.region("Inner", size = 16))
        // Block (100, 100) lies outside both squares (Outer spans 0..64), so no title is expected
        // after one tick.
        TestHost.goto(dev, 100, 100)
        TestHost.tick(1)
        assertNull(title())

        TestHost.goto(dev, 5, 5)
        // (5, 5) lies inside both squares, and the smaller 16-block Inner wins over the 64-block
        // Outer.
        TestHost.tick(7)
        assertEquals("Inner", title())
        val frame = mc.renderFrame(0f)
        val background = frame.getRGB(0, 0)
        // Passes if any pixel in rows 52..80 and columns 560..720 differs from the corner pixel at
        // (0, 0), which is taken as the background.
        assertTrue((52..80).any { y -> (560..720).any { x -> frame.getRGB(x, y) != background } })

        TestHost.tick(90)
        // After 90 more ticks the title is gone even though the player is still inside, so it is
        // shown once per entry.
        assertNull(title())
        TestHost.goto(dev, 100, 100)
        TestHost.tick(1)
        TestHost.goto(dev, 5, 5)
        TestHost.tick(1)
        // Leaving and coming back needs only one tick each for the title to show again.
        assertEquals("Inner", title())
    }

    @Test
    fun `with the other title mod installed its renderer gets the title, and the overlay only once its look-up fails`() {
        val dev = TestHost.start(world)
        // The category is set so that the other mod's renderer receives it along with the name.
        RegionNetwork.sendRegionUpsert(TestHost.region("Spawn").copy(category = "town"))
        TestHost.goto(dev, 100, 100)
        // Lets a title left by an earlier test fade out.
        TestHost.tick(90)
        val printed = ByteArrayOutputStream()
        val out = System.out
        ModList.set(setOf(XaeroRegionsMod.MOD_ID, "xaeroworldmap", "travelerstitles"))
        // Anything the other title renderer prints while the mod is listed is captured here.
        System.setOut(PrintStream(printed, true))
        try {
            TestHost.goto(dev, 5, 5)
            TestHost.tick(3)
            // "3366cc" is the low 24 bits of the region colour 0xFF3366CC from TestHost.region,
            // with the alpha byte dropped.
            assertEquals("title: Spawn / town colour 3366cc", printed.toString().trim())
            // The overlay keeps no title of its own while the other renderer has taken it.
            assertNull(title())

            // The mod is listed but its title manager is not there: the bridge gives up for good.
            TravelersTitleBridge::class.java.getDeclaredField("renderer").apply { isAccessible = true }.set(null, null)
            // With the title manager cleared, the next entry makes the look-up fail, and from then
            // on the built-in overlay shows "Spawn".
            TravelersTitlesCommon.titleManager = null
            TestHost.goto(dev, 100, 100)
            TestHost.tick(1)
            TestHost.goto(dev, 5, 5)
            TestHost.tick(1)
            assertEquals("Spawn", title())
        } finally {
            // Restoring both here keeps the captured stream and the extra mod from leaking into
            // later tests, even when an assertion fails.
            System.setOut(out)
            ModList.set(setOf(XaeroRegionsMod.MOD_ID, "xaeroworldmap"))
        }
    }

    @Test
    fun `the overlay fades in over explored chunks and leaves unexplored ones bare`() {
        TestHost.start(world)
        TestHost.tick(1)
        val near = TestHost.region("Near", size = 400)
        // Blocks -1000..-600 lie in map regions the player has never come near.
        val far = near.copy(id = UUID.randomUUID(), name = "Far", vertices = near.vertices.map { BlockPoint(it.x - 1000, it.z) })
        RegionNetwork.sendRegionUpsert(near)
        RegionNetwork.sendRegionUpsert(far)
        val map = GuiMap().also(mc::setScreen)
        mc.mouseScrolled(320.0, 180.0, -10.0)
        fun BufferedImage.at(x: Int, z: Int): Int {
            val state = XaeroMapAccess.state(map)!!
            // Converts the block centre to GUI coordinates and doubles them to index the frame,
            // whose pixels are sampled at twice the GUI coordinates.
            return getRGB(state.worldToScreenX(map, x + 0.5) * 2, state.worldToScreenY(map, z + 0.5) * 2)
        }

        val first = mc.renderFrame(0f)
        // The fade runs on wall-clock time, so the second frame is rendered after a real pause
        // rather than after ticks.
        Thread.sleep(1600)
        val faded = mc.renderFrame(0f)
        // (350, 350) lies inside Near, so a change between the two frames shows the fill fading
        // in.
        assertNotEquals(first.at(350, 350), faded.at(350, 350))
        assertEquals(0xFF000000.toInt(), first.at(-650, 350))
        // (-650, 350) lies inside Far, yet it stays opaque black in both frames.
        assertEquals(0xFF000000.toInt(), faded.at(-650, 350))
    }
}
