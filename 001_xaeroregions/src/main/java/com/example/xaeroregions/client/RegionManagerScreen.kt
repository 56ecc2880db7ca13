/*
 * Shows regions of the parent map's dimension one at a time. Previous and next step through them,
 * and Edit or Delete act on the one shown. Each click re-reads ClientRegionStore and rebuilds all
 * widgets, so the captured list and index stay in step. The screen draws its own dim overlay and
 * always returns to the parent screen.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.network.RegionNetwork
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

class RegionManagerScreen(private val parent: Screen) : Screen(Component.translatable("xaeroregions.screen.manager")) {
    /**
     * This can point past the end after regions are removed, so every use clamps it with coerceIn.
     */
    private var index = 0
    private var dimension = ""

    override fun init() {
        val state = XaeroMapAccess.state(parent)
        // If the parent is not a map screen this is empty, and allInDimension then decides what is
        // listed.
        dimension = state?.dimension ?: ""
        rebuildButtons()
    }

    private fun rebuildButtons() {
        // Rebuilding runs after every navigation click, so old buttons must be cleared first or
        // they would pile up.
        clearWidgets()
        val regions = ClientRegionStore.allInDimension(dimension)
        val x = width / 2 - 110
        val y = height / 2 + 38
        addRenderableWidget(Button.builder(Component.translatable("xaeroregions.button.previous")) {
            // floorMod wraps backwards, so with index 0 and 3 regions the index becomes 2.
            if (regions.isNotEmpty()) { index = Math.floorMod(index - 1, regions.size); rebuildButtons() }
        }.bounds(x, y, 70, 20).build())
        addRenderableWidget(Button.builder(Component.translatable("xaeroregions.button.next")) {
            if (regions.isNotEmpty()) { index = Math.floorMod(index + 1, regions.size); rebuildButtons() }
        }.bounds(x + 75, y, 70, 20).build())
        addRenderableWidget(Button.builder(Component.translatable("xaeroregions.button.cancel")) { minecraft?.setScreen(parent) }.bounds(x + 150, y, 70, 20).build())
        if (regions.isNotEmpty()) {
            // The index is clamped again here because the store may have shrunk since the last
            // click.
            val current = regions[index.coerceIn(0, regions.lastIndex)]
            addRenderableWidget(Button.builder(Component.literal("Edit")) { minecraft?.setScreen(RegionEditScreen(parent, current, false)) }.bounds(x, y + 24, 108, 20).build())
            addRenderableWidget(Button.builder(Component.translatable("xaeroregions.button.delete")) {
                // The delete is only sent to the server, and the local store is left unchanged
                // here.
                RegionNetwork.sendRegionDelete(current.id)
                minecraft?.setScreen(parent)
            }.bounds(x + 112, y + 24, 108, 20).build())
        }
    }

    /**
     * An empty override skips the default blur, and the translucent fill in render dims the screen
     * instead.
     */
    override fun renderBlurredBackground(partialTick: Float) {}
    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.fill(0, 0, width, height, 0x66000000)
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 88, 0xFFFFFFFF.toInt())
        val regions = ClientRegionStore.allInDimension(dimension)
        if (regions.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("xaeroregions.message.no_regions"), width / 2, height / 2 - 18, 0xFFE0E0E0.toInt())
        } else {
            val shown = index.coerceIn(0, regions.lastIndex)
            val region = regions[shown]
            graphics.drawCenteredString(font, region.displayName(), width / 2, height / 2 - 40, 0xFFFFFFFF.toInt())
            graphics.drawCenteredString(font, region.category ?: "No category", width / 2, height / 2 - 25, 0xFFB8D8FF.toInt())
            graphics.drawCenteredString(font, "${region.vertices.size} points | ${shown + 1}/${regions.size}", width / 2, height / 2 - 10, 0xFFE0E0E0.toInt())
        }
        // Widgets are drawn by hand because render does not call super.
        renderables.forEach { it.render(graphics, mouseX, mouseY, partialTick) }
    }

    override fun onClose() {
        minecraft?.setScreen(parent)
    }
}
