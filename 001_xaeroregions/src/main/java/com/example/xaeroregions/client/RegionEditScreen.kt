/*
 * Edits one map region's name, category, icon and colour on the client, then sends the result
 * through RegionNetwork as an upsert or a delete and goes back to the parent screen. Colour is
 * kept as a separate RGB value and alpha value, and four editors share them: the hex box, a
 * clickable palette grid, an alpha slider and a preview swatch. Each editor writes to these fields
 * and then refreshes the hex box. init lays out the widgets and records the palette, slider and
 * preview rectangles, which render and the mouse handlers then read, so init must run before any
 * of them.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.common.region.Region
import com.example.xaeroregions.common.region.RegionCategory
import com.example.xaeroregions.common.region.RegionIconKind
import com.example.xaeroregions.common.region.RegionIconRef
import com.example.xaeroregions.network.RegionNetwork
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

class RegionEditScreen(
    private val parent: Screen,
    private val initial: Region,
    private val isNew: Boolean,
) : Screen(Component.translatable("xaeroregions.screen.editor")) {

    private lateinit var nameBox: EditBox
    private lateinit var categoryBox: EditBox
    private lateinit var colorBox: EditBox
    /**
     * Set while the screen itself writes the hex box, so the box's responder does not parse its
     * own output back in.
     */
    private var suppressColorResponder = false
    private var selectedRgb: Int
    private var selectedAlpha: Int
    /**
     * A palette column and row of -1 mean no cell is marked. Typing a hex value resets both to -1.
     */
    private var selectedPaletteColumn: Int
    private var selectedPaletteRow: Int
    private var draggingPalette = false
    private var draggingAlpha = false
    private var paletteX = 0
    private var paletteY = 0
    private var paletteW = 0
    private var paletteH = 0
    private var alphaX = 0
    private var alphaY = 0
    private var alphaW = 0
    private var alphaH = 0
    private var previewX = 0
    private var previewY = 0
    private var previewW = 0
    private var previewH = 0

    private var iconRef: RegionIconRef = initial.icon
    /**
     * When the current icon id is not a predefined one, indexOf gives -1, which is raised to 0.
     * The icon button then starts cycling from the first preset.
     */
    private var presetIndex = ClientIconCache.predefinedIds().indexOf(initial.icon.id).coerceAtLeast(0)

    init {
        selectedRgb = initial.argb and 0x00FFFFFF
        // The region's opacity is folded into the editable alpha. For example, a high byte of 0x80
        // (128) with opacity 0.5 gives 64. This is why save writes opacity 1.
        selectedAlpha = ((initial.argb ushr 24) and 0xFF).times(initial.opacity).roundToInt().coerceIn(0, 255)
        selectedPaletteColumn = -1
        selectedPaletteRow = -1
    }

    override fun init() {
        val w = 244
        val left = width / 2 - w / 2
        // The form is about 252 pixels tall and is centred vertically, but its top never goes
        // above 18.
        var y = ((height - 252) / 2).coerceAtLeast(18)

        nameBox = EditBox(font, left, y, w, 20, Component.translatable("xaeroregions.field.name"))
        nameBox.value = initial.name
        addRenderableWidget(nameBox)
        y += 28

        categoryBox = EditBox(font, left, y, w, 20, Component.translatable("xaeroregions.field.category"))
        categoryBox.value = initial.category ?: ""
        addRenderableWidget(categoryBox)
        y += 28

        colorBox = EditBox(font, left, y, 140, 20, Component.translatable("xaeroregions.field.hex"))
        colorBox.value = argbHex()
        // Only a string that parseArgb accepts changes the colour, so a half-typed value leaves
        // the selection as it was. Typed input clears the palette marker because it may match no
        // cell.
        colorBox.setResponder { text ->
            if (!suppressColorResponder) parseArgb(text)?.let { setSelectedArgb(it, updateText = false, clearPaletteMarker = true) }
        }
        addRenderableWidget(colorBox)
        previewX = left + 148
        previewY = y
        previewW = 42
        previewH = 20
        y += 28

        paletteX = left
        paletteY = y
        paletteW = w - 48
        paletteH = 50
        y += paletteH + 16

        alphaX = left
        alphaY = y
        alphaW = w - 48
        alphaH = 10
        y += 22

        // indexOf gives -1 for a custom category, so the cycle restarts at the first preset.
        // floorMod wraps from the last preset back to index 0.
        addRenderableWidget(Button.builder(Component.literal("Category Preset")) {
            categoryBox.value = RegionCategory.PREDEFINED[floorMod(RegionCategory.PREDEFINED.indexOf(categoryBox.value) + 1, RegionCategory.PREDEFINED.size)]
        }.bounds(left, y, 118, 20).build())
        addRenderableWidget(Button.builder(Component.literal("Icon: " + iconRef.id.take(8))) { button ->
            val ids = ClientIconCache.predefinedIds()
            presetIndex = floorMod(presetIndex + 1, ids.size)
            iconRef = RegionIconRef(RegionIconKind.PREDEFINED, ids[presetIndex])
            button.message = Component.literal("Icon: " + iconRef.id.take(8))
        }.bounds(left + 126, y, 118, 20).build())
        y += 24

        // If uploadNext returns null, the icon and the label stay as they were.
        addRenderableWidget(Button.builder(Component.translatable("xaeroregions.button.upload_icon")) { button ->
            ClientIconUpload.uploadNext()?.let {
                iconRef = RegionIconRef(RegionIconKind.CUSTOM, it.toString())
                button.message = Component.literal("Custom: " + it.toString().take(8))
            }
        }.bounds(left, y, w, 20).build())
        y += 26

        addRenderableWidget(Button.builder(Component.translatable("xaeroregions.button.save")) { save() }
            .bounds(left, y, 76, 20).build())
        addRenderableWidget(Button.builder(Component.translatable("xaeroregions.button.cancel")) {
            minecraft?.setScreen(parent)
        }.bounds(left + 84, y, 76, 20).build())

        if (!isNew) {
            addRenderableWidget(Button.builder(Component.translatable("xaeroregions.button.delete")) {
                RegionNetwork.sendRegionDelete(initial.id)
                minecraft?.setScreen(parent)
            }.bounds(left + 168, y, 76, 20).build())
        }
    }

    /**
     * Draws the dimmed backdrop, the panel, the labels and the custom colour controls first, then
     * the widgets on top of them. The panel's top and bottom follow nameBox.y and are clamped to 6
     * pixels from the screen edges.
     */
    override fun render(guiGraphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        guiGraphics.fill(0, 0, width, height, 0x66000000)
        val panelX = width / 2 - 134
        val panelY = (nameBox.y - 20).coerceAtLeast(6)
        val panelBottom = (nameBox.y + 258).coerceAtMost(height - 6)
        guiGraphics.fill(panelX, panelY, panelX + 268, panelBottom, 0xCC101014.toInt())
        drawBorder(guiGraphics, panelX, panelY, panelX + 268, panelBottom, 0xAAFFFFFF.toInt())
        guiGraphics.drawCenteredString(font, title, width / 2, panelY + 10, 0xFFFFFFFF.toInt())
        guiGraphics.drawString(font, Component.translatable("xaeroregions.field.name"), nameBox.x, nameBox.y - 10, 0xFFE0E0E0.toInt(), false)
        guiGraphics.drawString(font, Component.translatable("xaeroregions.field.category"), categoryBox.x, categoryBox.y - 10, 0xFFE0E0E0.toInt(), false)
        guiGraphics.drawString(font, Component.translatable("xaeroregions.field.hex"), colorBox.x, colorBox.y - 10, 0xFFE0E0E0.toInt(), false)
        guiGraphics.drawString(font, Component.translatable("xaeroregions.field.color"), paletteX, paletteY - 10, 0xFFE0E0E0.toInt(), false)
        // The percentage uses integer division, so alpha 128 shows as 50%.
        guiGraphics.drawString(font, Component.literal("Alpha ${selectedAlpha * 100 / 255}%"), alphaX, alphaY - 10, 0xFFE0E0E0.toInt(), false)
        drawPalette(guiGraphics)
        drawAlphaSlider(guiGraphics)
        drawPreview(guiGraphics)
        renderables.forEach { it.render(guiGraphics, mouseX, mouseY, partialTick) }
    }

    override fun renderBlurredBackground(partialTick: Float) = Unit

    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button can start a palette or slider drag. Other clicks, and left clicks
        // outside the colour controls, go to the widgets.
        if (button == 0 && handleColorMouse(mouseX, mouseY, startDrag = true)) return true
        return super.mouseClicked(mouseX, mouseY, button)
    }

    override fun mouseDragged(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        if (button == 0 && (draggingPalette || draggingAlpha)) {
            handleColorMouse(mouseX, mouseY, startDrag = false)
            return true
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY)
    }

    override fun mouseReleased(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Both drags end on the release of any button.
        draggingPalette = false
        draggingAlpha = false
        return super.mouseReleased(mouseX, mouseY, button)
    }

    override fun onClose() {
        minecraft?.setScreen(parent)
    }

    private fun save() {
        val now = System.currentTimeMillis()
        val actor = Minecraft.getInstance().player?.uuid
        // A valid hex box value wins over the palette and slider state. The selection is only used
        // when the box text cannot be parsed.
        val typedArgb = parseArgb(colorBox.value)
        // A createdAt of 0 counts as never saved, so the current time is used. createdBy keeps its
        // first value, while updatedBy is always the current player, which can be null.
        val region = initial.copy(
            argb = typedArgb ?: selectedArgb(),
            opacity = 1f,
            name = nameBox.value.trim().ifBlank { "Unnamed Region" }.take(Region.MAX_NAME_LENGTH),
            category = categoryBox.value.trim().ifBlank { null }?.take(Region.MAX_CATEGORY_LENGTH),
            icon = iconRef,
            createdAt = if (initial.createdAt == 0L) now else initial.createdAt,
            updatedAt = now,
            createdBy = initial.createdBy ?: actor,
            updatedBy = actor,
        )
        RegionNetwork.sendRegionUpsert(region)
        minecraft?.setScreen(parent)
    }

    /**
     * Returns true when the event hit, or continued, a palette or alpha drag. With startDrag true,
     * the matching drag flag is set, and later drag events keep that control active.
     */
    private fun handleColorMouse(mouseX: Double, mouseY: Double, startDrag: Boolean): Boolean {
        // While a drag is active, the pointer may leave the palette and still steer it, and an alpha
        // drag passing over the palette stays on the slider. selectPalette clamps the cell to the grid.
        if ((inside(mouseX, mouseY, paletteX, paletteY, paletteW, paletteH) && !draggingAlpha) || draggingPalette) {
            draggingPalette = draggingPalette || startDrag
            selectPalette(mouseX, mouseY)
            return true
        }
        if (inside(mouseX, mouseY, alphaX, alphaY, alphaW, alphaH) || draggingAlpha) {
            draggingAlpha = draggingAlpha || startDrag
            selectAlpha(mouseX)
            return true
        }
        return false
    }

    private fun selectPalette(mouseX: Double, mouseY: Double) {
        // The pointer position becomes a cell index by its fraction of the grid size. With
        // paletteW 196 and 14 columns, an offset of 30 px gives 30/196*14 = 2.14, so column 2.
        // Clamping keeps pointers outside the grid on the edge cells.
        val column = (((mouseX - paletteX) / paletteW.toDouble()) * PALETTE_COLUMNS).toInt().coerceIn(0, PALETTE_COLUMNS - 1)
        val row = (((mouseY - paletteY) / paletteH.toDouble()) * PALETTE_ROWS).toInt().coerceIn(0, PALETTE_ROWS - 1)
        selectedPaletteColumn = column
        selectedPaletteRow = row
        selectedRgb = paletteColor(column, row)
        updateColorBox()
    }

    private fun selectAlpha(mouseX: Double) {
        // The slider's left edge maps to alpha 0 and its right edge to 255. With alphaW 196, an
        // offset of 98 gives 127.5, which rounds to 128.
        selectedAlpha = (((mouseX - alphaX) / alphaW.toDouble()) * 255.0).roundToInt().coerceIn(0, 255)
        updateColorBox()
    }

    private fun drawPalette(guiGraphics: GuiGraphics) {
        // Integer division can leave spare pixels, so the last column and last row stretch to the
        // grid's full width and height.
        val cellW = paletteW / PALETTE_COLUMNS
        val cellH = paletteH / PALETTE_ROWS
        for (row in 0 until PALETTE_ROWS) {
            for (column in 0 until PALETTE_COLUMNS) {
                val x = paletteX + column * cellW
                val y = paletteY + row * cellH
                val right = if (column == PALETTE_COLUMNS - 1) paletteX + paletteW else x + cellW
                val bottom = if (row == PALETTE_ROWS - 1) paletteY + paletteH else y + cellH
                guiGraphics.fill(x, y, right, bottom, 0xFF000000.toInt() or paletteColor(column, row))
            }
        }
        drawBorder(guiGraphics, paletteX - 1, paletteY - 1, paletteX + paletteW + 1, paletteY + paletteH + 1, 0xAAFFFFFF.toInt())
        if (selectedPaletteColumn >= 0 && selectedPaletteRow >= 0) {
            val x = paletteX + selectedPaletteColumn * cellW
            val y = paletteY + selectedPaletteRow * cellH
            drawBorder(guiGraphics, x - 1, y - 1, x + cellW + 1, y + cellH + 1, 0xFFFFFFFF.toInt())
            drawBorder(guiGraphics, x, y, x + cellW, y + cellH, 0xFF000000.toInt())
        }
    }

    private fun drawAlphaSlider(guiGraphics: GuiGraphics) {
        drawChecker(guiGraphics, alphaX, alphaY, alphaW, alphaH)
        for (x in 0 until alphaW) {
            // Each pixel column shows the alpha for its position, from 0 at x 0 to 255 at alphaW -
            // 1. The checker drawn underneath makes the transparency visible.
            val alpha = (x * 255 / (alphaW - 1)).coerceIn(0, 255)
            guiGraphics.fill(alphaX + x, alphaY, alphaX + x + 1, alphaY + alphaH, (alpha shl 24) or selectedRgb)
        }
        drawBorder(guiGraphics, alphaX - 1, alphaY - 1, alphaX + alphaW + 1, alphaY + alphaH + 1, 0xAAFFFFFF.toInt())
        // The handle position uses the inverse of the slider's mapping, so alpha 255 lands on the
        // last pixel column.
        val handleX = alphaX + (selectedAlpha * (alphaW - 1) / 255)
        guiGraphics.fill(handleX - 1, alphaY - 4, handleX + 2, alphaY + alphaH + 4, 0xFFFFFFFF.toInt())
        guiGraphics.fill(handleX, alphaY - 3, handleX + 1, alphaY + alphaH + 3, 0xFF000000.toInt())
    }

    private fun drawPreview(guiGraphics: GuiGraphics) {
        drawChecker(guiGraphics, previewX, previewY, previewW, previewH)
        guiGraphics.fill(previewX, previewY, previewX + previewW, previewY + previewH, selectedArgb())
        drawBorder(guiGraphics, previewX - 1, previewY - 1, previewX + previewW + 1, previewY + previewH + 1, 0xAAFFFFFF.toInt())
    }

    /**
     * Fills alternating 4-pixel squares and clips the last row and column to the area. A 42-pixel
     * width therefore ends with a 2-pixel strip.
     */
    private fun drawChecker(guiGraphics: GuiGraphics, x: Int, y: Int, w: Int, h: Int) {
        val size = 4
        for (py in y until y + h step size) {
            for (px in x until x + w step size) {
                val light = (((px - x) / size) + ((py - y) / size)) % 2 == 0
                guiGraphics.fill(px, py, (px + size).coerceAtMost(x + w), (py + size).coerceAtMost(y + h), if (light) 0xFFB8B8B8.toInt() else 0xFF686868.toInt())
            }
        }
    }

    /**
     * Draws four 1-pixel strips inside the rectangle from (x1, y1) to (x2, y2), where x2 and y2
     * are exclusive.
     */
    private fun drawBorder(guiGraphics: GuiGraphics, x1: Int, y1: Int, x2: Int, y2: Int, color: Int) {
        guiGraphics.fill(x1, y1, x2, y1 + 1, color)
        guiGraphics.fill(x1, y2 - 1, x2, y2, color)
        guiGraphics.fill(x1, y1, x1 + 1, y2, color)
        guiGraphics.fill(x2 - 1, y1, x2, y2, color)
    }

    private fun selectedArgb(): Int = ((selectedAlpha.coerceIn(0, 255) shl 24) or selectedRgb)

    /**
     * Splits an ARGB value into the RGB and alpha fields. The flags choose whether the hex box is
     * rewritten and whether the palette marker is cleared.
     */
    private fun setSelectedArgb(argb: Int, updateText: Boolean, clearPaletteMarker: Boolean) {
        selectedRgb = argb and 0x00FFFFFF
        selectedAlpha = (argb ushr 24) and 0xFF
        if (clearPaletteMarker) {
            selectedPaletteColumn = -1
            selectedPaletteRow = -1
        }
        if (updateText) {
            updateColorBox()
        }
    }

    /**
     * The suppress flag must be on while the value is set. Otherwise the responder would parse the
     * new text and clear the palette marker that was just chosen.
     */
    private fun updateColorBox() {
        suppressColorResponder = true
        colorBox.value = argbHex()
        suppressColorResponder = false
    }

    /**
     * The value goes through toUInt so that an alpha of 0x80 or more is not printed with a minus
     * sign. Padding keeps leading zeros, so 0x0000FF00 prints as 0000FF00.
     */
    private fun argbHex(): String = selectedArgb().toUInt().toString(16).padStart(8, '0').uppercase(Locale.ROOT)

    /**
     * Accepts 6 or 8 hex digits, with an optional leading #. Six digits keep the current alpha.
     * Eight digits are parsed as a ULong, because values such as FF00FF00 are too large for a
     * signed Int. Any other length, or a value that fails to parse, gives null.
     */
    private fun parseArgb(value: String): Int? {
        val clean = value.trim().removePrefix("#")
        return runCatching {
            when (clean.length) {
                6 -> (selectedAlpha shl 24) or clean.toInt(16)
                8 -> clean.toULong(16).toInt()
                else -> null
            }
        }.getOrNull()
    }

    private fun paletteColor(column: Int, row: Int): Int {
        // The last column holds the gray ramp
        if (column == PALETTE_COLUMNS - 1) {
            val value = GRAYS[row.coerceIn(GRAYS.indices)]
            return (value shl 16) or (value shl 8) or value
        }
        // The first 13 columns step the hue by 1/12. Column 12 gives hue 1.0, which wraps to h 0,
        // the same hue as column 0. Each row sets the saturation and value from the two arrays.
        val hue = column.toDouble() / 12
        val saturation = SATURATION_ROWS[row.coerceIn(SATURATION_ROWS.indices)]
        val value = VALUE_ROWS[row.coerceIn(VALUE_ROWS.indices)]
        return hsvToRgb(hue, saturation, value)
    }

    /**
     * Standard HSV-to-RGB conversion. The integer part of h picks the sector of the hue circle. c
     * is the chroma, x is the second-largest channel, and m lifts all channels up to the value.
     * For example, hue 1/12 with s 1 and v 1 gives h 0.5, c 1, x 0.5 and m 0, which is the colour
     * 0xFF8000.
     */
    private fun hsvToRgb(hue: Double, saturation: Double, value: Double): Int {
        val h = (hue * 6.0) % 6.0
        val c = value * saturation
        val x = c * (1.0 - abs((h % 2.0) - 1.0))
        val m = value - c
        val (r, g, b) = when (h.toInt()) {
            0 -> Triple(c, x, 0.0)
            1 -> Triple(x, c, 0.0)
            2 -> Triple(0.0, c, x)
            3 -> Triple(0.0, x, c)
            4 -> Triple(x, 0.0, c)
            else -> Triple(c, 0.0, x)
        }
        val red = ((r + m) * 255.0).roundToInt().coerceIn(0, 255)
        val green = ((g + m) * 255.0).roundToInt().coerceIn(0, 255)
        val blue = ((b + m) * 255.0).roundToInt().coerceIn(0, 255)
        return (red shl 16) or (green shl 8) or blue
    }

    /**
     * The left and top edges are inclusive and the right and bottom edges exclusive, so
     * neighbouring controls never both match one pixel.
     */
    private fun inside(mouseX: Double, mouseY: Double, x: Int, y: Int, w: Int, h: Int): Boolean =
        mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h

    private fun floorMod(value: Int, mod: Int): Int = Math.floorMod(value, mod)

    private companion object {
        const val PALETTE_COLUMNS = 14
        const val PALETTE_ROWS = 5
        // Index i of SATURATION_ROWS, VALUE_ROWS and GRAYS belongs to palette row i. Each array
        // has one entry per row.
        val SATURATION_ROWS = doubleArrayOf(0.38, 0.62, 0.86, 1.0, 0.82)
        val VALUE_ROWS = doubleArrayOf(1.0, 1.0, 0.9, 0.72, 0.48)
        val GRAYS = intArrayOf(255, 210, 150, 88, 28)
    }
}
