/*
 * Turns icon references into PixelIcon values for drawing. Predefined ids are built from
 * eight-by-eight character grids through a shared palette, and custom icons come from PNG bytes
 * decoded and stored by UUID. putCustom fills the custom map, hasCustom lets callers decide
 * whether to request bytes, and icon picks the source by the reference kind. A custom reference
 * whose bytes have not arrived, or did not decode, is drawn with the fallback grid instead.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.common.region.PredefinedPointIcons
import com.example.xaeroregions.common.region.RegionIconKind
import com.example.xaeroregions.common.region.RegionIconRef
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.util.HashMap
import java.util.UUID
import javax.imageio.ImageIO

object ClientIconCache {
    fun predefinedIds(): List<String> = PredefinedPointIcons.IDS

    fun putCustom(id: UUID, bytes: ByteArray) {
        // ImageIO.read returns null when no reader recognises the bytes. The method then stores
        // nothing, so hasCustom stays false and icon keeps drawing the fallback.
        val image = ImageIO.read(ByteArrayInputStream(bytes)) ?: return
        custom[id] = image.toPixelIcon()
    }

    fun hasCustom(id: UUID): Boolean = custom.containsKey(id)

    fun icon(ref: RegionIconRef): PixelIcon {
        return when (ref.kind) {
            // A missing custom id and an id not yet in the map both fall back to
            // predefined("pin"). "pin" has no case of its own, so it resolves through the else
            // grid.
            RegionIconKind.CUSTOM -> ref.customIdOrNull()?.let(custom::get) ?: predefined("pin")
            else -> predefined(ref.id)
        }
    }

    /**
     * getRGB fills the array row by row in the default ARGB model, so pixel (x, y) sits at y *
     * width + x. A 16x16 PNG gives 256 ints.
     */
    private fun BufferedImage.toPixelIcon(): PixelIcon {
        val pixels = IntArray(width * height)
        getRGB(0, 0, width, height, pixels, 0, width)
        return PixelIcon(width, height, pixels)
    }

    /**
     * Each call builds a fresh icon from its grid, and nothing here is cached. Every grid is eight
     * rows of eight tokens.
     */
    private fun predefined(id: String): PixelIcon {
        return when (id) {
            "dungeon" -> pattern(
                "RRRRRRRR",
                "R......R",
                "R.RRRR.R",
                "R.R..R.R",
                "R.R..R.R",
                "R.RRRR.R",
                "R......R",
                "RRRRRRRR",
            )
            "home" -> pattern(
                "...RR...",
                "..RRRR..",
                ".RBBBBR.",
                "RRBBBBRR",
                "..BYYB..",
                "..BYYB..",
                "..BBBB..",
                "........",
            )
            "cave" -> pattern(
                "..DDDD..",
                ".DDDDDD.",
                "DD....DD",
                "D......D",
                "D......D",
                "DD....DD",
                ".DDDDDD.",
                "..DDDD..",
            )
            "castle" -> pattern(
                "D.D..D.D",
                "DDDDDDDD",
                "D.DDDD.D",
                "D.DDDD.D",
                "D.DYYD.D",
                "D.DYYD.D",
                "DDDDDDDD",
                "........",
            )
            "portal" -> pattern(
                "..PPPP..",
                ".PCCCCP.",
                "PCCPPCCP",
                "PCPCCPCP",
                "PCPCCPCP",
                "PCCPPCCP",
                ".PCCCCP.",
                "..PPPP..",
            )
            "mine" -> pattern(
                "DDDDDDDD",
                "D......D",
                ".D.WW.D.",
                "..DWWD..",
                "..DWWD..",
                ".D.WW.D.",
                "D......D",
                "DDDDDDDD",
            )
            "farm" -> pattern(
                "GGGGGGGG",
                "GYYGYYGG",
                "GYYGYYGG",
                "GGGGGGGG",
                "GYYGYYGG",
                "GYYGYYGG",
                "GGGGGGGG",
                "........",
            )
            "town" -> pattern(
                "..BBBB..",
                ".BBBBBB.",
                "BBYBBYBB",
                "BBBBBBBB",
                "BBYYYYBB",
                "BBYBBYBB",
                "BBYBBYBB",
                "BBBBBBBB",
            )
            "water" -> pattern(
                "........",
                "...BB...",
                "..BBBB..",
                ".BBBBBB.",
                "BBBBBBBB",
                ".BBBBBB.",
                "..BBBB..",
                "........",
            )
            "shop" -> pattern(
                "RRYYRRYY",
                "RRYYRRYY",
                "BBBBBBBB",
                "B......B",
                "B..YY..B",
                "B..YY..B",
                "BBBBBBBB",
                "........",
            )
            "quest" -> pattern(
                "..YYYY..",
                ".YY..YY.",
                "....YY..",
                "...YY...",
                "...YY...",
                "........",
                "...YY...",
                "...YY...",
            )
            "danger" -> pattern(
                "...Y....",
                "..YYY...",
                ".YYRYY..",
                "YYRRRYY.",
                "YYRRRYY.",
                ".YYRYY..",
                "..YYY...",
                "...Y....",
            )
            "tree" -> pattern(
                "...GG...",
                "..GGGG..",
                ".GGGGGG.",
                "GGGGGGGG",
                "..GGGG..",
                "...YY...",
                "...YY...",
                "..YYYY..",
            )
            "resource" -> pattern(
                "...GG...",
                "..GGGG..",
                ".GGWWGG.",
                "GGWWWWGG",
                "GGWWWWGG",
                ".GGWWGG.",
                "..GGGG..",
                "...GG...",
            )
            else -> pattern(
                "...RR...",
                "..RRRR..",
                ".RRRRRR.",
                ".RRRRRR.",
                "..RRRR..",
                "...RR...",
                "...RR...",
                "...RR...",
            )
        }
    }

    /**
     * Requires at least one row, because maxOf throws on an empty array. Width is the longest row,
     * and shorter rows are padded as '.'. For example, rows of lengths 8 and 6 give width 8, with
     * the last two cells of the short row filled as '.'.
     */
    private fun pattern(vararg rows: String): PixelIcon {
        val width = rows.maxOf { it.length }
        val height = rows.size
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val row = rows[y]
            for (x in 0 until width) {
                val token = row.getOrElse(x) { '.' }
                // The index is row-major: on an 8-wide grid, x = 3 and y = 2 land at 2 * 8 + 3 =
                // 19. A token missing from the palette gets 0, the same value as '.'.
                pixels[y * width + x] = palette[token] ?: 0x00000000
            }
        }
        return PixelIcon(width, height, pixels)
    }

    /**
     * Only putCustom adds entries and nothing removes them, so a decoded icon stays for the life
     * of the object.
     */
    private val custom = HashMap<UUID, PixelIcon>()

    /**
     * Maps each grid token to one packed ARGB int. toInt() is needed because Kotlin types hex
     * literals above Int.MAX_VALUE as Long.
     */
    private val palette = mapOf(
        '.' to 0x00000000,
        'R' to 0xFFFF4A4A.toInt(),
        'B' to 0xFF4A90E2.toInt(),
        'Y' to 0xFFFFD166.toInt(),
        'G' to 0xFF5FBF6A.toInt(),
        'W' to 0xFFE6F4FF.toInt(),
        'P' to 0xFF9B5DE5.toInt(),
        'C' to 0xFF4DE1FF.toInt(),
        'D' to 0xFF5C6670.toInt(),
    )
}
