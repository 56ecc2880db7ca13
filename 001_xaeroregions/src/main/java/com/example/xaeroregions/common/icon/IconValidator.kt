package com.example.xaeroregions.common.icon

import java.io.ByteArrayInputStream
import javax.imageio.ImageIO

object IconValidator {
    const val MAX_ICON_SIDE: Int = 64
    const val MAX_ICON_BYTES: Int = 64 * 1024

    fun validatePng(bytes: ByteArray): IconValidationResult {
        if (bytes.isEmpty()) return IconValidationResult(false, "Icon is empty.")
        // The message text repeats MAX_ICON_BYTES and must change with it.
        if (bytes.size > MAX_ICON_BYTES) return IconValidationResult(false, "Icon exceeds 65536 bytes.")
        // PNG file signature
        val pngMagic = byteArrayOf(
            0x89.toByte(),
            'P'.code.toByte(),
            'N'.code.toByte(),
            'G'.code.toByte(),
            0x0D.toByte(),
            0x0A.toByte(),
            0x1A.toByte(),
            0x0A.toByte(),
        )
        // Checks the PNG signature first, so non-PNG formats that ImageIO can decode are still
        // rejected.
        if (bytes.size < pngMagic.size || !pngMagic.indices.all { bytes[it] == pngMagic[it] }) {
            return IconValidationResult(false, "Icon must be a PNG file.")
        }

        // A decoder exception and a null from ImageIO are both reported as an undecodable icon.
        // The size is read from the header and checked before the pixels are decoded, so a small
        // file that declares a huge image allocates nothing for it.
        val image = runCatching {
            ImageIO.createImageInputStream(ByteArrayInputStream(bytes)).use { input ->
                val reader = ImageIO.getImageReadersByFormatName("png").next()
                try {
                    reader.input = input
                    val width = reader.getWidth(0)
                    val height = reader.getHeight(0)
                    if (width <= 0 || height <= 0) return IconValidationResult(false, "Icon has invalid dimensions.")
                    // Each side is checked on its own, so 64x10 passes and 65x1 fails; the message
                    // repeats MAX_ICON_SIDE.
                    if (width > MAX_ICON_SIDE || height > MAX_ICON_SIDE) {
                        return IconValidationResult(false, "Icon must be at most 64x64.", width, height)
                    }
                    reader.read(0)
                } finally {
                    reader.dispose()
                }
            }
        }.getOrNull()
            ?: return IconValidationResult(false, "Icon PNG could not be decoded.")

        return IconValidationResult(true, "OK", image.width, image.height)
    }
}
