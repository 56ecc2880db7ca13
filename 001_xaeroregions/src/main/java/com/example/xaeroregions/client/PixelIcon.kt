/*
 * Holds a width-by-height image as a flat array of int pixels.
 */
package com.example.xaeroregions.client

data class PixelIcon(
    val width: Int,
    val height: Int,
    val pixels: IntArray
)
