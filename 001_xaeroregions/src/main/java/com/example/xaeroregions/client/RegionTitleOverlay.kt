/*
 * Shows a region's name, with its non-blank category as a subtitle, as a centered title that fades
 * in, holds and fades out over a countdown of client ticks. show fills the shared text, color and
 * countdown. tick must run once per tick; it counts down and clears the text at zero. render is
 * added as a GUI layer above all others once register is called on the mod event bus, and it draws
 * from that shared state.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.common.region.Region
import kotlin.math.roundToInt
import net.minecraft.client.DeltaTracker
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.neoforged.bus.api.IEventBus
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent

object RegionTitleOverlay {
    private const val FADE_IN_TICKS = 12
    private const val DISPLAY_TICKS = 50
    private const val FADE_OUT_TICKS = 24
    /**
     * This totals 86 ticks: the title fades in while more than 74 remain and fades out once 24 or
     * fewer remain.
     */
    private const val TOTAL_TICKS = FADE_IN_TICKS + DISPLAY_TICKS + FADE_OUT_TICKS

    private var title: Component? = null
    private var subtitle: Component? = null
    private var color = 0xFFFFFF
    private var ticksRemaining = 0

    fun register(modBus: IEventBus) {
        modBus.addListener<RegisterGuiLayersEvent> { event -> registerLayer(event) }
    }

    fun show(region: Region) {
        title = Component.literal(region.displayName())
        subtitle = region.category?.takeIf { it.isNotBlank() }?.let { Component.literal(it) }
        // Only the RGB bits are kept, because render ORs the fade alpha into the top byte.
        color = region.argb and 0xFFFFFF
        // Calling show again while a title is visible replaces it and restarts the full animation.
        ticksRemaining = TOTAL_TICKS
    }

    fun tick() {
        if (ticksRemaining <= 0) return

        ticksRemaining -= 1
        if (ticksRemaining <= 0) {
            title = null
            subtitle = null
        }
    }

    private fun registerLayer(event: RegisterGuiLayersEvent) {
        val layerId =
            ResourceLocation.fromNamespaceAndPath("xaeroregions", "region_title")
        event.registerAboveAll(layerId) { graphics, deltaTracker ->
            render(graphics, deltaTracker)
        }
    }

    private fun render(graphics: GuiGraphics, deltaTracker: DeltaTracker) {
        val currentTitle = title ?: return
        if (ticksRemaining <= 0) return

        val minecraft = Minecraft.getInstance()
        if (minecraft.debugOverlay.showDebugScreen()) return

        val opacity = opacity(deltaTracker.getGameTimeDeltaPartialTick(false))
        // Frames at opacity 8 or below are not drawn.
        if (opacity <= 8) return

        val font = minecraft.font
        val centerX = minecraft.window.guiScaledWidth / 2
        val titleY = 26
        val titleColor = (opacity shl 24) or color

        graphics.pose().pushPose()
        graphics.pose().translate(centerX.toFloat(), titleY.toFloat(), 0f)
        graphics.pose().scale(1.75f, 1.75f, 1.75f)
        // The pose is already translated to the center and scaled by 1.75, so offsetting by half
        // the unscaled width centers the text.
        val scaledTitleWidth = font.width(currentTitle)
        graphics.drawString(font, currentTitle, -scaledTitleWidth / 2, 0, titleColor, true)
        graphics.pose().popPose()

        val currentSubtitle = subtitle ?: return
        // The subtitle is drawn white, unscaled and 24 pixels below the title anchor; only its
        // alpha follows the fade.
        val subtitleColor = (opacity shl 24) or 0xFFFFFF
        val subtitleWidth = font.width(currentSubtitle)
        val subtitleY = titleY + 24
        graphics.drawString(
            font,
            currentSubtitle,
            centerX - subtitleWidth / 2,
            subtitleY,
            subtitleColor,
            true,
        )
    }

    private fun opacity(partialTick: Float): Int {
        // Subtracting the partial tick smooths the fade between ticks. With 80 ticks left and
        // partialTick 0.5, age is 79.5 and the fade-in gives 255 * 6.5 / 12 ≈ 138. With 6 left and
        // partialTick 0, the fade-out gives 255 * 6 / 24 = 63.75, rounded to 64.
        val age = ticksRemaining.toFloat() - partialTick
        val alpha = when {
            ticksRemaining > TOTAL_TICKS - FADE_IN_TICKS -> {
                255f * (TOTAL_TICKS.toFloat() - age) / FADE_IN_TICKS.toFloat()
            }
            ticksRemaining <= FADE_OUT_TICKS -> {
                255f * age / FADE_OUT_TICKS.toFloat()
            }
            else -> 255f
        }
        return alpha.roundToInt().coerceIn(0, 255)
    }
}
