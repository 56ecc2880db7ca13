/*
 * Tests of the server side of region edits sent from the client. Each one sends an upsert or a
 * delete through RegionNetwork and checks both RegionSavedData and the sender's ClientRegionStore.
 * Together they cover clean-up and stamping of edits, per-player hiding, deletion, and
 * disconnecting a sender who lacks permission.
 */
package com.example.xaeroregions.network

import com.example.xaeroregions.TestHost
import com.example.xaeroregions.client.ClientRegionStore
import com.example.xaeroregions.server.RegionSavedData
import java.nio.file.Path
import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class RegionNetworkTest {
    @TempDir
    lateinit var world: Path

    @Test
    fun `an edit from the editor is sanitised, stamped, saved and broadcast`() {
        val dev = TestHost.start(world)
        // A second player without a client is logged in, so the broadcast goes to more than just
        // the sender.
        TestHost.join("Alex")
        val before = System.currentTimeMillis()
        // The padded name, blank category and foreign updatedBy are all there for the server to
        // correct.
        val edit = TestHost.region("  Market  ").copy(category = "   ", updatedBy = UUID.randomUUID())
        RegionNetwork.sendRegionUpsert(edit)

        val saved = RegionSavedData.get(TestHost.server).region(edit.id)!!
        // The server trims the name, turns the blank category into null, replaces updatedBy with
        // the sender's UUID and sets updatedAt itself.
        assertEquals(edit.copy(name = "Market", category = null, updatedBy = dev.uuid, updatedAt = saved.updatedAt), saved)
        assertTrue(saved.updatedAt >= before)
        assertEquals(listOf(saved), ClientRegionStore.all())

        // Whoever hid the region gets a delete instead of the edit.
        RegionSavedData.get(TestHost.server).hideRegionFor(dev.uuid, edit.id)
        RegionNetwork.sendRegionUpsert(edit.copy(name = "Bazaar"))
        // The edit is still saved, while Dev's store drops the region.
        assertEquals("Bazaar", RegionSavedData.get(TestHost.server).region(edit.id)!!.name)
        assertEquals(emptyList<Any>(), ClientRegionStore.all())
    }

    @Test
    fun `a delete from the editor removes the region everywhere`() {
        TestHost.start(world)
        val region = TestHost.region("Old")
        RegionNetwork.sendRegionUpsert(region)
        RegionNetwork.sendRegionDelete(region.id)
        assertNull(RegionSavedData.get(TestHost.server).region(region.id))
        assertEquals(emptyList<Any>(), ClientRegionStore.all())
    }

    @Test
    fun `an edit without permission disconnects the sender`() {
        // Permission level 0 is not allowed to edit, so the upsert gets Dev disconnected and
        // nothing is saved.
        val dev = TestHost.start(world, permissionLevel = 0)
        RegionNetwork.sendRegionUpsert(TestHost.region("Sneaky"))
        assertNull(TestHost.server.playerList.getPlayer(dev.uuid))
        assertEquals(emptyList<Any>(), RegionSavedData.get(TestHost.server).allRegions())
    }
}
