/*
 * Follows how the server keeps one player's client in step. On login it sends that player's
 * visible regions, the player's own points, custom icons and the editing permission. A game-mode
 * change recomputes the permission and resyncs, and a periodic tick removes wait-enter points once
 * their owner stands in the point's chunk. Client state is read from static client stores, which
 * rejoin empties by hand so that only the login sync can fill them again.
 */
package com.example.xaeroregions.server

import com.example.xaeroregions.TestHost
import com.example.xaeroregions.client.ClientIconCache
import com.example.xaeroregions.client.ClientPointStore
import com.example.xaeroregions.client.ClientRegionStore
import com.example.xaeroregions.common.region.RegionIconKind
import com.example.xaeroregions.common.region.RegionIconRef
import com.example.xaeroregions.network.RegionNetwork
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Path
import java.util.UUID
import javax.imageio.ImageIO
import net.minecraft.network.chat.Component
import net.minecraft.world.level.GameType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class RegionServerEventsTest {
    @TempDir
    lateinit var world: Path

    @Test
    fun `login syncs visible regions, own points, custom icon ids and the permission`() {
        val dev = TestHost.start(world)
        val iconId = UUID.randomUUID()
        // Shown's icon refers to a custom icon by id. Hidden is then hidden for Dev, so the login
        // sync must leave it out.
        RegionNetwork.sendRegionUpsert(TestHost.region("Shown", icon = RegionIconRef(RegionIconKind.CUSTOM, iconId.toString())))
        RegionNetwork.sendRegionUpsert(TestHost.region("Hidden"))
        TestHost.command(dev, "region hide Dev Hidden")
        TestHost.join("Alex")
        // Mine belongs to Dev and Theirs to Alex; only Dev's point should reach Dev's client.
        TestHost.command(dev, "region createpoint Dev waitcommand pin Mine 1 2 3")
        TestHost.command(dev, "region createpoint Alex waitcommand pin Theirs 1 2 3")
        // The icon's file is stored only now, so only the request after the login sync is answered.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", it) }
        IconStorage.save(TestHost.server, iconId, "flag.png", png.toByteArray()).getOrThrow()
        assertFalse(ClientIconCache.hasCustom(iconId))

        // Disconnects Dev and empties both client stores first, so whatever the stores hold
        // afterwards came from the login sync. Dev comes back in creative mode with the given
        // operator level.
        fun rejoin(permissionLevel: Int) {
            TestHost.server.disconnect(TestHost.server.playerList.getPlayer(dev.uuid), Component.literal("Left"))
            ClientRegionStore.replaceAll(emptyList())
            ClientPointStore.replaceAll(emptyList())
            TestHost.minecraft.joinWorld(TestHost.server, "Dev", permissionLevel, GameType.CREATIVE)
        }
        // Level 2 in creative mode allows editing; a later rejoin at level 0, also in creative
        // mode, does not.
        rejoin(2)
        assertEquals(listOf("Shown"), ClientRegionStore.all().map { it.name })
        assertEquals(listOf("Mine"), TestHost.clientPoints().map { it.label })
        // The icon file exists by now, so the icon request made during this login is answered.
        assertTrue(ClientIconCache.hasCustom(iconId))
        assertTrue(ClientRegionStore.serverAllowsEditing)
        rejoin(0)
        assertFalse(ClientRegionStore.serverAllowsEditing)
    }

    @Test
    fun `permission follows the game mode`() {
        val dev = TestHost.start(world)
        assertTrue(ClientRegionStore.serverAllowsEditing)
        // Leaving creative mode turns editing off on Dev's client without a rejoin.
        dev.setGameMode(GameType.SURVIVAL)
        assertEquals(GameType.SURVIVAL, dev.gameMode.gameModeForPlayer)
        assertFalse(ClientRegionStore.serverAllowsEditing)

        // Entering creative asks for a resync, which also brings what changed meanwhile.
        RegionSavedData.get(TestHost.server).upsert(TestHost.region("Meanwhile"))
        dev.setGameMode(GameType.CREATIVE)
        assertTrue(ClientRegionStore.serverAllowsEditing)
        assertEquals(listOf("Meanwhile"), ClientRegionStore.all().map { it.name })

        // Another player's change leaves Dev's client alone; creative without op level 2 is not enough.
        val alex = TestHost.join("Alex")
        alex.setGameMode(GameType.CREATIVE)
        assertTrue(ClientRegionStore.serverAllowsEditing)
        assertFalse(RegionPermissions.canMutate(alex))
    }

    @Test
    fun `wait-enter points vanish when their player enters the chunk`() {
        val dev = TestHost.start(world)
        // Enter at 40, -40 and Stay at 41, -41 both lie in chunk x 2, z -3, which covers blocks 32
        // to 47 and -48 to -33. Far lies in another chunk.
        TestHost.command(dev, "region createpoint Dev waitenter pin Enter 40 70 -40")
        TestHost.command(dev, "region createpoint Dev waitcommand pin Stay 41 70 -41")
        TestHost.command(dev, "region createpoint Dev waitenter pin Far 100 70 100")
        // Dev stands at 35, -33, also in chunk 2, -3. Enter qualifies, but Stay does not because
        // it is a waitcommand point.
        TestHost.goto(dev, 35, -33)
        // Nine ticks are not enough for the periodic check to run.
        TestHost.tick(9)
        assertEquals(3, TestHost.clientPoints().size)
        // Checked every 10 ticks; block -33 is in chunk -3, as -40 is.
        TestHost.tick(1)
        // On the tenth tick Enter is gone from both Dev's client and the saved data, and the
        // remaining points keep their order on the client.
        assertEquals(listOf("Stay", "Far"), TestHost.clientPoints().map { it.label })
        assertEquals(setOf("Stay", "Far"), RegionSavedData.get(TestHost.server).allPointsFor(dev.uuid).map { it.label }.toSet())
    }
}
