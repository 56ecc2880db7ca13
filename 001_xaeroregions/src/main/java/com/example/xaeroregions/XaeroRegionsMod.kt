/*
 * Bootstraps the mod when it is constructed: it logs the version and warns when Xaero's World Map
 * is absent, then wires networking, commands and player events to the server-side handlers.
 * Payload registration is attached to the mod bus, and the command, login, game-mode and
 * player-tick listeners are attached to the NeoForge game bus. Only on the client distribution
 * does it load the client entry point, by class name, so the server classes hold no compile-time
 * link to it.
 */
package com.example.xaeroregions

import com.example.xaeroregions.network.RegionNetwork
import com.example.xaeroregions.server.RegionCommands
import com.example.xaeroregions.server.RegionServerEvents
import net.neoforged.api.distmarker.Dist
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModList
import net.neoforged.fml.common.Mod
import net.neoforged.fml.loading.FMLEnvironment
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.event.RegisterCommandsEvent
import net.neoforged.neoforge.event.entity.player.PlayerEvent
import net.neoforged.neoforge.event.tick.PlayerTickEvent
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Mod(XaeroRegionsMod.MOD_ID)
class XaeroRegionsMod(modBus: IEventBus) {
    init {
        LOGGER.info("Loading Xaero Regions $VERSION")
        // Only a warning results; every listener below is still registered whether or not the map
        // mod is present.
        if (!ModList.get().isLoaded("xaeroworldmap")) {
            LOGGER.warn("Xaero's World Map is not loaded. Server data and networking remain available, but map UI integration is disabled.")
        }

        // RegisterPayloadHandlersEvent is fired on the mod bus, which is why it is the one
        // listener not added to NeoForge.EVENT_BUS.
        modBus.addListener<RegisterPayloadHandlersEvent> { event ->
            RegionNetwork.register(event)
        }
        NeoForge.EVENT_BUS.addListener<RegisterCommandsEvent> { event ->
            RegionCommands.register(event)
        }
        NeoForge.EVENT_BUS.addListener<PlayerEvent.PlayerLoggedInEvent> { event ->
            RegionServerEvents.onPlayerLoggedIn(event)
        }
        NeoForge.EVENT_BUS.addListener<PlayerEvent.PlayerChangeGameModeEvent> { event ->
            RegionServerEvents.onPlayerChangedGameMode(event)
        }
        NeoForge.EVENT_BUS.addListener<PlayerTickEvent.Post> { event ->
            RegionServerEvents.onPlayerTick(event)
        }

        // Dedicated servers skip this entirely, so the reflective lookup below never runs there.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registerClientEvents(modBus)
        }
    }

    // Looks up the client entry point reflectively; falls back to the
    // no-argument register() if the bus overload cannot be invoked.
    private fun registerClientEvents(modBus: IEventBus) {
        // Any throwable from the class lookup, the INSTANCE field or both register attempts ends
        // here and is only logged, so mod construction continues.
        runCatching {
            val type = Class.forName("com.example.xaeroregions.client.ClientEvents")
            // A Kotlin object exposes its singleton through the static INSTANCE field, which is
            // why get(null) needs no receiver.
            val instance = type.getField("INSTANCE").get(null)
            runCatching {
                val method = type.getMethod("register", IEventBus::class.java)
                method.invoke(instance, modBus)
            }.getOrElse {
                type.getMethod("register").invoke(instance)
            }
        }.onFailure {
            LOGGER.warn("Client event registration failed; Xaero map UI integration is disabled.", it)
        }
    }

    companion object {
        const val MOD_ID = "xaeroregions"
        const val VERSION = "1.0.4"
        val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)
    }
}
