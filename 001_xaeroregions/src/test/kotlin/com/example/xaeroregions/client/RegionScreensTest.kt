/*
 * UI tests for the region manager and editor screens, driven by clicks at fixed GUI coordinates.
 * Every action is checked on both sides: in the server's RegionSavedData and in the client's
 * ClientRegionStore. The coordinates depend on each screen's layout, so moving a widget means
 * updating these numbers.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.TestHost
import com.example.xaeroregions.TestHost.click
import com.example.xaeroregions.common.region.RegionIconKind
import com.example.xaeroregions.common.region.RegionIconRef
import com.example.xaeroregions.network.RegionNetwork
import com.example.xaeroregions.server.IconStorage
import com.example.xaeroregions.server.RegionSavedData
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import javax.imageio.ImageIO
import net.minecraft.network.chat.Component
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import xaero.map.gui.GuiMap

class RegionScreensTest {
    @TempDir
    lateinit var world: Path
    private val mc get() = TestHost.minecraft

    /**
     * Builds a blank 8x8 ARGB PNG, which is small enough to pass the icon validator's 64x64 limit.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", it)
    }.toByteArray()

    @Test
    fun `the manager pages through regions and deletes from the editor and from itself`() {
        TestHost.start(world)
        val first = TestHost.region("First")
        RegionNetwork.sendRegionUpsert(first)
        RegionNetwork.sendRegionUpsert(TestHost.region("Second", size = 32))
        val map = GuiMap().also(mc::setScreen)

        // (100, 10) falls inside the manager button that RegionToolController places at x 98..188,
        // y 4..24.
        click(100, 10)
        assertTrue(mc.screen is RegionManagerScreen)
        click(290, 222)
        click(215, 246)
        assertTrue(mc.screen is RegionEditScreen)
        // Afterwards only First is left, so the region opened in the editor and deleted from it
        // was Second.
        click(370, 280)
        assertSame(map, mc.screen)
        assertEquals(listOf(first.id), RegionSavedData.get(TestHost.server).allRegions().map { it.id })
        assertEquals(listOf(first.id), ClientRegionStore.all().map { it.id })

        click(100, 10)
        // The remaining region is deleted from the manager itself, without opening the editor.
        click(330, 246)
        assertEquals(emptyList<Any>(), RegionSavedData.get(TestHost.server).allRegions())
        assertEquals(emptyList<Any>(), ClientRegionStore.all())
    }

    @Test
    fun `icons upload from the game folder and a missing one is fetched`() {
        TestHost.start(world)
        val folder = mc.gameDirectory.toPath().resolve("xaeroregions").resolve("upload-icons")
        // The folder is removed first, so the first upload click reports the folder message rather
        // than reading a file.
        folder.toFile().deleteRecursively()
        val messages = mc.player.messages
        mc.setScreen(RegionEditScreen(GuiMap(), TestHost.region("Iconic"), isNew = true))

        click(210, 254)
        assertEquals(Component.translatable("xaeroregions.message.icon_folder").string, messages.last())
        Files.write(folder.resolve("a.png"), byteArrayOf(1, 2, 3))
        click(210, 254)
        // Three bytes that are not a PNG are refused; the file is then deleted so that it cannot
        // stand in the way of the valid upload.
        assertEquals("Icon must be a PNG file.", messages.last())
        Files.delete(folder.resolve("a.png"))
        Files.write(folder.resolve("flag.png"), png())
        click(210, 254)
        // (210, 280) is the same click that saves the region in the tool test.
        click(210, 280)

        val data = RegionSavedData.get(TestHost.server)
        val icon = data.allRegions().single().icon
        assertEquals(RegionIconKind.CUSTOM, icon.kind)
        val iconId = UUID.fromString(icon.id)
        // The server stores the icon under the world's data/xaeroregions/icons folder, named by
        // its UUID, and keeps the original file name separately.
        assertTrue(Files.isRegularFile(world.resolve("data/xaeroregions/icons/$iconId.png")))
        assertEquals("flag.png", data.customIconName(iconId))
        assertTrue(ClientIconCache.hasCustom(iconId))

        // An icon this client never saw is requested when a region that uses it arrives.
        val other = UUID.randomUUID()
        // getOrThrow fails the test at once if storing the icon is refused, rather than letting
        // the fetch assertion fail later for an unclear reason.
        IconStorage.save(TestHost.server, other, "other.png", png()).getOrThrow()
        data.rememberIcon(other, "other.png")
        RegionNetwork.sendRegionUpsert(TestHost.region("Other", icon = RegionIconRef(RegionIconKind.CUSTOM, other.toString())))
        assertTrue(ClientIconCache.hasCustom(other))
    }
}
