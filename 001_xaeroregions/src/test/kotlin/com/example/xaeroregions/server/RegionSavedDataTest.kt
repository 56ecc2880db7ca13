/*
 * Checks that the saved data round-trips through the world's data file. A restart keeps regions,
 * points, per-player hidden sets and custom icon names, and resyncs Dev's client from what was
 * loaded. Entries with missing or malformed fields are dropped one by one, while readable ones
 * next to them still load. The second test writes the file by hand before the server starts, so
 * the load sees it as if an earlier session had saved it.
 */
package com.example.xaeroregions.server

import com.example.xaeroregions.TestHost
import com.example.xaeroregions.client.ClientRegionStore
import com.example.xaeroregions.network.RegionNetwork
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtIo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class RegionSavedDataTest {
    @TempDir
    lateinit var world: Path

    @Test
    fun `everything survives a server restart`() {
        val dev = TestHost.start(world)
        val alex = TestHost.join("Alex")
        RegionNetwork.sendRegionUpsert(TestHost.region("Keep"))
        // Dev hides Keep for Alex, so the hidden set checked after the restart belongs to a player
        // other than the one who ran the command.
        TestHost.command(dev, "region hide Alex Keep")
        TestHost.command(dev, "region createpoint Dev waitcommand castle Gate 5 6 7")
        val iconId = UUID.randomUUID()
        RegionSavedData.get(TestHost.server).rememberIcon(iconId, "banner.png")
        val before = RegionSavedData.get(TestHost.server)

        TestHost.restart()
        val after = RegionSavedData.get(TestHost.server)
        // restart builds a new instance from disk, so the equal contents below show the data was
        // saved and read back, not shared.
        assertTrue(after !== before)
        assertEquals(before.allRegions(), after.allRegions())
        assertEquals(before.allPointsFor(dev.uuid), after.allPointsFor(dev.uuid))
        assertEquals(setOf(after.allRegions().single().id), after.hiddenRegionIdsFor(alex.uuid))
        assertEquals("banner.png", after.customIconName(iconId))
        // Dev's client is synced from what was loaded.
        assertEquals(listOf("Keep"), ClientRegionStore.all().map { it.name })
        assertEquals(listOf("Gate"), TestHost.clientPoints().map { it.label })
    }

    @Test
    fun `unreadable entries are skipped on load`() {
        val good = TestHost.region("Good")
        val hider = UUID.randomUUID()
        val goodPoint = CompoundTag().apply {
            putUUID("id", UUID.randomUUID())
            putUUID("owner", UUID.randomUUID())
            putString("mode", "waitenter")
        }
        val data = CompoundTag().apply {
            // Of the three regions only the first is complete: Line gets two empty vertex entries,
            // and Nameless gets an id that is not a UUID.
            put("regions", list(
                RegionNbt.write(good),
                RegionNbt.write(TestHost.region("Line")).apply { put("vertices", ListTag().apply { add(CompoundTag()); add(CompoundTag()) }) },
                RegionNbt.write(TestHost.region("Nameless")).apply { putString("id", "not a uuid") },
            ))
            // The first point has id, owner and mode and loads; the second has only an id and is
            // dropped.
            put("points", list(goodPoint, CompoundTag().apply { putUUID("id", UUID.randomUUID()) }))
            // This player's only hidden entry names a region that was never stored, and the icon
            // entry below has a name but no id; neither survives the load.
            put("hiddenRegions", list(CompoundTag().apply {
                putUUID("player", hider)
                put("regions", list(CompoundTag().apply { putUUID("id", UUID.randomUUID()) }))
            }))
            put("icons", list(CompoundTag().apply { putString("name", "lost.png") }))
        }
        Files.createDirectories(world.resolve("data"))
        // The data is wrapped in a compound under "data", gzip-compressed and placed in the
        // world's data folder, where the saved data is read when the server starts.
        NbtIo.writeCompressed(CompoundTag().apply { put("data", data) }, world.resolve("data/xaeroregions.dat"))

        TestHost.start(world)
        val loaded = RegionSavedData.get(TestHost.server)
        assertEquals(listOf(good), loaded.allRegions())
        assertEquals(listOf(goodPoint.getUUID("id")), loaded.allPointsFor(goodPoint.getUUID("owner")).map { it.id })
        assertEquals(emptyList<Any>(), loaded.allCustomIconIds())
        assertEquals(emptySet<UUID>(), loaded.hiddenRegionIdsFor(hider))
    }

    /**
     * Builds a ListTag that holds the given compounds in argument order.
     */
    private fun list(vararg tags: CompoundTag) = ListTag().apply { tags.forEach { add(it) } }
}
