/*
 * Drives the /region command tree through TestHost as a logged-in player and checks three places
 * after each command: the reply text, the server's RegionSavedData, and what reached the client's
 * stores. Each test starts a fresh host on its own temporary world folder, so no saved data
 * carries over between tests. The tests cover createpoint with its parsing and suggestions,
 * delpoint by block position, and hide and visible with their region lookup.
 */
package com.example.xaeroregions.server

import com.example.xaeroregions.TestHost
import com.example.xaeroregions.client.ClientRegionStore
import com.example.xaeroregions.common.region.RegionPointMode
import com.example.xaeroregions.network.RegionNetwork
import java.nio.file.Path
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class RegionCommandsTest {
    /**
     * JUnit creates a new empty folder for each test, and TestHost.start uses it as the world
     * directory.
     */
    @TempDir
    lateinit var world: Path

    @Test
    fun `createpoint saves the point and sends it to the target, refusing bad input`() {
        val dev = TestHost.start(world)
        // After the player argument only the two modes are offered; after a mode, icon names are
        // filtered by the typed prefix, so d leaves dungeon and danger in that order.
        assertEquals(listOf("waitenter", "waitcommand"), TestHost.suggestions(dev, "region createpoint Dev "))
        assertEquals(listOf("dungeon", "danger"), TestHost.suggestions(dev, "region createpoint Dev waitenter d"))

        // Mode and icon match regardless of case, and the quoted label is trimmed to Camp. ~10 ~
        // -5 resolves against Dev's position, so the reply of 10 64 -5 means Dev's x of 0 plus 10,
        // Dev's own y of 64 and an absolute z.
        assertEquals(
            "Created waitenter point 'Camp' for Dev at 10 64 -5.",
            TestHost.command(dev, "region createpoint Dev WaitEnter Town \"  Camp \" ~10 ~ -5"),
        )
        val saved = RegionSavedData.get(TestHost.server).allPointsFor(dev.uuid).single()
        assertEquals(RegionPointMode.WAIT_ENTER, saved.mode)
        assertEquals("town", saved.iconId)
        // The point pushed to Dev's client equals the stored one.
        assertEquals(listOf(saved), TestHost.clientPoints())

        assertEquals("Mode must be waitenter or waitcommand.", TestHost.command(dev, "region createpoint Dev later pin X 1 2 3"))
        assertEquals(
            "Unknown point icon. Use command suggestions for valid icon names.",
            TestHost.command(dev, "region createpoint Dev waitenter nosuch X 1 2 3"),
        )
        assertEquals("No player was found", TestHost.command(dev, "region createpoint Nobody waitenter pin X 1 2 3"))
        // The /region tree is only there for creative players.
        val alex = TestHost.join("Alex")
        // For Alex the tree does not exist at all: the command is unknown, and typing reg suggests
        // nothing.
        assertEquals("Unknown or incomplete command", TestHost.command(alex, "region createpoint Alex waitenter pin X 1 2 3"))
        assertEquals(emptyList<String>(), TestHost.suggestions(alex, "reg"))
        // Dev still has only the Camp point and Alex has none, so none of the refused commands
        // stored anything.
        assertEquals(listOf(saved), RegionSavedData.get(TestHost.server).allPointsFor(dev.uuid))
        assertEquals(emptyList<Any>(), RegionSavedData.get(TestHost.server).allPointsFor(alex.uuid))
    }

    @Test
    fun `delpoint removes the player's points at that block and tells the client`() {
        // Dev has two points on block 1 2 3 with different modes and one on 1 2 4, and Alex has
        // one on 1 2 3. The client here is Dev's, so it holds only Dev's three.
        val dev = TestHost.start(world)
        val alex = TestHost.join("Alex")
        TestHost.command(dev, "region createpoint Dev waitcommand pin A 1 2 3")
        TestHost.command(dev, "region createpoint Dev waitenter home B 1 2 3")
        TestHost.command(dev, "region createpoint Dev waitcommand home C 1 2 4")
        TestHost.command(dev, "region createpoint Alex waitcommand pin D 1 2 3")
        assertEquals(3, TestHost.clientPoints().size)

        // Deletion matches the owner and the exact block whatever the mode: A and B go, C one
        // block over stays, and Alex's D on the same block is untouched.
        assertEquals("Deleted 2 point(s) for Dev at 1 2 3.", TestHost.command(dev, "region delpoint Dev 1 2 3"))
        assertEquals(listOf("C"), TestHost.clientPoints().map { it.label })
        assertEquals(listOf("C"), RegionSavedData.get(TestHost.server).allPointsFor(dev.uuid).map { it.label })
        assertEquals(listOf("D"), RegionSavedData.get(TestHost.server).allPointsFor(alex.uuid).map { it.label })
        assertEquals("No point for Dev at 1 2 3.", TestHost.command(dev, "region delpoint Dev 1 2 3"))
    }

    @Test
    fun `hide and visible resolve a region by name, short id, prefix or uuid`() {
        val dev = TestHost.start(world)
        // Farm and farm differ only in case, which makes a name lookup for either of them
        // ambiguous.
        val spawn = TestHost.region("Spawn")
        val farms = listOf(TestHost.region("Farm"), TestHost.region("farm"))
        (farms + spawn).forEach(RegionNetwork::sendRegionUpsert)
        fun clientNames() = ClientRegionStore.all().map { it.name }.sorted()
        // The first eight characters of the UUID, the short id shown in suggestions and accepted
        // as a prefix.
        fun short(id: UUID) = id.toString().take(8)

        // A name matches regardless of case, so spawn finds Spawn.
        assertEquals("Region 'Spawn' is now hidden for Dev.", TestHost.command(dev, "region hide Dev spawn"))
        assertEquals(listOf("Farm", "farm"), clientNames())
        assertEquals("Region 'Spawn' was already hidden for Dev.", TestHost.command(dev, "region hide Dev ${spawn.id}"))
        // visible offers only hidden regions, each twice: as "Name (short id)" and as the bare
        // UUID.
        assertEquals(listOf("Spawn (${short(spawn.id)})", spawn.id.toString()), TestHost.suggestions(dev, "region visible Dev "))
        // hide offers only the regions not yet hidden for Dev: Farm and farm, two entries each,
        // gives 4.
        assertEquals(4, TestHost.suggestions(dev, "region hide Dev ").size)
        // For a player name that matches nobody, suggestions are still filtered by the typed
        // prefix. Spawn's UUID is left out because a UUID cannot start with Sp.
        assertEquals(listOf("Spawn (${short(spawn.id)})"), TestHost.suggestions(dev, "region hide Nobody Sp"))

        assertEquals("Region 'Spawn' is now visible for Dev.", TestHost.command(dev, "region visible Dev ${short(spawn.id)}"))
        assertEquals(listOf("Farm", "Spawn", "farm"), clientNames())

        val ambiguous = "Several regions match this name. Choose the suggested entry with the short UUID suffix."
        // FARM matches Farm and farm alike, so the command refuses rather than picking one.
        assertEquals(ambiguous, TestHost.command(dev, "region hide Dev FARM"))
        // The suggested form with the short-id suffix picks exactly the second farm region.
        assertEquals(
            "Region 'farm' is now hidden for Dev.",
            TestHost.command(dev, "region hide Dev \"farm (${short(farms[1].id)})\""),
        )
        val notFound = "Region not found. Use command suggestions or paste the region UUID."
        assertEquals(notFound, TestHost.command(dev, "region hide Dev nothing"))
        val unknownId = UUID.randomUUID()
        assertEquals(notFound, TestHost.command(dev, "region hide Dev $unknownId"))
        // Called directly on the saved data, hiding an unknown id returns false and adds nothing.
        // Only the second farm stays hidden, because Spawn was made visible again earlier.
        assertFalse(RegionSavedData.get(TestHost.server).hideRegionFor(dev.uuid, unknownId))
        assertEquals(setOf(farms[1].id), RegionSavedData.get(TestHost.server).hiddenRegionIdsFor(dev.uuid))
    }
}
