/*
 * Stores a block x/z position and converts it to chunk coordinates by floored division by 16.
 */
package com.example.xaeroregions.common.region

/**
 * A block-coordinate (x, z) position.
 */
data class BlockPoint(val x: Int, val z: Int) {
  fun chunkX(): Int = floorDiv16(x)
  fun chunkZ(): Int = floorDiv16(z)

  companion object {
    // Rounds toward negative infinity, so -1 gives chunk -1, where integer division would give 0.
    fun floorDiv16(value: Int): Int = kotlin.math.floor(value.toDouble() / 16.0).toInt()
  }
}
