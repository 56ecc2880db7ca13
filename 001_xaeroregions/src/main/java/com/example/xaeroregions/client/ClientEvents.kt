/*
 * Routes client screen, input, game-type and tick events to the region tool, overlay, store and
 * title components. Mouse and key handlers pass each event to RegionToolController and cancel it
 * when the controller reports it consumed the input, so the screen does not act on it as well.
 * Rendering refreshes the tool's availability for every screen but draws the overlay only when
 * XaeroMapAccess yields map state. Leaving creative mode revokes the local permission flag and
 * drops any selection, and entering creative mode asks the server for a fresh sync.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.network.RegionNetwork
import net.minecraft.client.Minecraft
import net.minecraft.world.level.GameType
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.client.event.ClientPlayerChangeGameTypeEvent
import net.neoforged.neoforge.client.event.ClientTickEvent
import net.neoforged.neoforge.client.event.ScreenEvent
import net.neoforged.neoforge.common.NeoForge

object ClientEvents {
    /**
     * The bus overload adds the title overlay's mod-bus registration on top of the game-bus
     * listeners. XaeroRegionsMod tries this overload first.
     */
    fun register(modBus: IEventBus) {
        register()
        RegionTitleOverlay.register(modBus)
    }

    /**
     * All of these go on the game bus. register(modBus) calls this first, so it covers both entry
     * points.
     */
    fun register() {
        NeoForge.EVENT_BUS.addListener<ScreenEvent.Init.Post> { event ->
            onInit(event)
        }
        NeoForge.EVENT_BUS.addListener<ScreenEvent.Render.Post> { event ->
            onRender(event)
        }
        NeoForge.EVENT_BUS.addListener<ScreenEvent.MouseButtonPressed.Pre> { event ->
            onMousePressed(event)
        }
        NeoForge.EVENT_BUS.addListener<ScreenEvent.MouseDragged.Pre> { event ->
            onMouseDragged(event)
        }
        NeoForge.EVENT_BUS.addListener<ScreenEvent.MouseButtonReleased.Pre> { event ->
            onMouseReleased(event)
        }
        NeoForge.EVENT_BUS.addListener<ScreenEvent.KeyPressed.Pre> { event ->
            onKeyPressed(event)
        }
        NeoForge.EVENT_BUS.addListener<ClientPlayerChangeGameTypeEvent> { event ->
            onGameTypeChanged(event)
        }
        NeoForge.EVENT_BUS.addListener<ClientTickEvent.Post> {
            onClientTick()
        }
    }

    private fun onInit(event: ScreenEvent.Init.Post) {
        RegionToolController.onInit(event)
    }

    private fun onRender(event: ScreenEvent.Render.Post) {
        val screen = event.screen
        // This runs before the null check below, so availability is recomputed on every screen
        // render, not only on map screens.
        RegionToolController.updateAvailability(screen)
        // A null state means the screen offers no map view, and nothing is drawn.
        val state = XaeroMapAccess.state(screen, event.mouseX, event.mouseY) ?: return
        RegionOverlayRenderer.render(screen, event.guiGraphics, state, event.partialTick)
    }

    private fun onMousePressed(event: ScreenEvent.MouseButtonPressed.Pre) {
        // Cancelling a Pre screen event stops the screen's own mouse handler from receiving the
        // click.
        if (RegionToolController.onMousePressed(event.screen, event.button, event.mouseX, event.mouseY)) {
            event.setCanceled(true)
        }
    }

    private fun onMouseDragged(event: ScreenEvent.MouseDragged.Pre) {
        if (RegionToolController.onMouseDragged(event.screen, event.mouseButton, event.mouseX, event.mouseY)) {
            event.setCanceled(true)
        }
    }

    private fun onMouseReleased(event: ScreenEvent.MouseButtonReleased.Pre) {
        if (RegionToolController.onMouseReleased(event.screen, event.button, event.mouseX, event.mouseY)) {
            event.setCanceled(true)
        }
    }

    private fun onKeyPressed(event: ScreenEvent.KeyPressed.Pre) {
        if (RegionToolController.onKeyPressed(event.screen, event.keyCode)) {
            event.setCanceled(true)
        }
    }

    private fun onGameTypeChanged(event: ClientPlayerChangeGameTypeEvent) {
        val player = Minecraft.getInstance().player ?: return
        // The event can concern any player's info entry, and only the local player's own mode
        // change is acted on.
        if (event.info.profile.id != player.uuid) return
        // Every mode other than creative clears the flag and aborts an in-progress selection.
        if (event.newGameType != GameType.CREATIVE) {
            ClientRegionStore.setPermission(false)
            RegionToolController.cancelSelection()
        } else {
            // The permission flag is not set to true here, and switching into creative only sends
            // a sync request.
            RegionNetwork.requestSyncFromClient()
        }
    }

    private fun onClientTick() {
        RegionTitleController.onClientTick()
    }
}
