/*
 * Checks each outcome of IconValidator.validatePng and its exact message, using PNGs built in
 * memory with ImageIO.
 */
package com.example.xaeroregions.common.icon

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class IconValidatorTest {
    private fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", it)
    }.toByteArray()

    @Test
    fun `each outcome gives its message`() {
        assertEquals(IconValidationResult(true, "OK", 64, 10), IconValidator.validatePng(png(64, 10)))
        assertEquals(IconValidationResult(false, "Icon must be at most 64x64.", 65, 1), IconValidator.validatePng(png(65, 1)))
        // A small file whose header declares a huge image is refused on that size, before decoding.
        val huge = png(8, 8).also { ByteBuffer.wrap(it).putInt(16, 40000).putInt(20, 40000) }
        assertEquals(IconValidationResult(false, "Icon must be at most 64x64.", 40000, 40000), IconValidator.validatePng(huge))
        assertEquals("Icon is empty.", IconValidator.validatePng(ByteArray(0)).message)
        // 65537 is one byte over the 65536 limit; the size message comes first although these zero
        // bytes are not a PNG either.
        assertEquals("Icon exceeds 65536 bytes.", IconValidator.validatePng(ByteArray(65537)).message)
        val gif = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "gif", it) }.toByteArray()
        assertEquals("Icon must be a PNG file.", IconValidator.validatePng(gif).message)
        // The first 20 bytes keep the PNG signature and the start of the header, but too little
        // follows for the image to decode.
        assertEquals("Icon PNG could not be decoded.", IconValidator.validatePng(png(8, 8).copyOf(20)).message)
    }
}
