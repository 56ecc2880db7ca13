package com.example.xaeroregions

import com.example.xaeroregions.client.ClientPointStore
import com.example.xaeroregions.client.ClientRegionStore
import com.example.xaeroregions.common.region.BlockPoint
import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionIconRef
import com.example.xaeroregions.common.region.RegionPointMarker
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import net.minecraft.client.Minecraft
import net.minecraft.commands.CommandSourceStack
import net.minecraft.core.BlockPos
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.GameType
import net.minecraft.world.level.storage.LevelResource
import net.neoforged.api.distmarker.Dist
import net.neoforged.bus.api.BusBuilder
import net.neoforged.fml.ModList
import net.neoforged.fml.loading.FMLEnvironment
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import xaero.map.WorldMapSession

/**
 * The host as tests play it: the mod is loaded once per JVM, as a client with the map mod (the
 * game's event bus and the payload registry are JVM-global), and each test starts its own server
 * on a world folder, joined by the local player Dev with the client stores emptied first.
 */
object TestHost {
    /**
     * Built on first use and kept for the whole JVM. The dist and mod list are set before the game
     * starts, and the registration events are posted once, after the mod is constructed on its own
     * bus.
     */
    val minecraft: Minecraft by lazy {
        FMLEnvironment.dist = Dist.CLIENT
        ModList.set(setOf(XaeroRegionsMod.MOD_ID, "xaeroworldmap"))
        val minecraft = Minecraft.start(Files.createTempDirectory("xaeroregions-game").toFile())
        WorldMapSession.start()
        val modBus = BusBuilder.builder().build()
        XaeroRegionsMod(modBus)
        modBus.post(RegisterPayloadHandlersEvent())
        modBus.post(RegisterGuiLayersEvent(minecraft.guiLayers))
        minecraft
    }

    lateinit var server: MinecraftServer
        private set

    /** Starts a server on the world folder and joins it as Dev; returns Dev's server player. */
    fun start(world: Path, permissionLevel: Int = 2, gameType: GameType = GameType.CREATIVE): ServerPlayer {
        val client = minecraft
        // Clears what an earlier test left on the client: an open screen, the regions, the points
        // and the editing permission.
        client.setScreen(null)
        ClientRegionStore.replaceAll(emptyList())
        ClientRegionStore.setPermission(false)
        ClientPointStore.replaceAll(emptyList())
        server = MinecraftServer(world).also { it.start() }
        return client.joinWorld(server, "Dev", permissionLevel, gameType)
    }

    /** Saves and stops the server, then starts a new one on the same world. */
    fun restart(): ServerPlayer {
        server.stop()
        // The stopped server still reports its world folder, so the new one opens the same save.
        return start(server.getWorldPath(LevelResource.ROOT))
    }

    /** Another player logs in, with no client: op level 0, survival. */
    fun join(name: String): ServerPlayer =
        server.login(name, 0, GameType.SURVIVAL)

    /** The player types the command; returns what it was told back. */
    fun command(player: ServerPlayer, text: String): String {
        // Only the messages that arrive during this command are returned, joined by newlines.
        val before = player.messages.size
        server.runCommand(player, text)
        return player.messages.drop(before).joinToString("\n")
    }

    fun suggestions(player: ServerPlayer, text: String): List<String> =
        server.commandDispatcher.getCompletionSuggestions(text, CommandSourceStack(player)).texts()

    /** Dev walks to the block column, on the server and on the client alike. */
    fun goto(player: ServerPlayer, x: Int, z: Int) {
        val position = BlockPos(x, player.blockY, z)
        // Both sides move at once, so checks on either side see the new column without waiting for
        // a tick.
        player.setPos(position)
        minecraft.player.setPos(position)
    }

    fun click(x: Int, y: Int) {
        // Button 0 is the left button; the press and the release are sent at the same point.
        minecraft.mousePressed(x.toDouble(), y.toDouble(), 0)
        minecraft.mouseReleased(x.toDouble(), y.toDouble(), 0)
    }

    fun type(text: String) = text.forEach { minecraft.charTyped(it) }

    fun tick(count: Int) = repeat(count) {
        server.tick()
        minecraft.tick()
    }

    /** The points Dev's client holds in the overworld. */
    fun clientPoints(): List<RegionPointMarker> = ClientPointStore.allInDimension("minecraft:overworld")

    /** A square region of the given size at the origin, as the editor would hand it over. */
    fun region(name: String, size: Int = 16, id: UUID = UUID.randomUUID(), icon: RegionIconRef = RegionIconRef.DEFAULT) = Region(
        id, "minecraft:overworld", listOf(BlockPoint(0, 0), BlockPoint(size, 0), BlockPoint(size, size), BlockPoint(0, size)),
        0xFF3366CC.toInt(), 0.5f, name, null, icon, null, 0, 0, null, null,
    )
}
