package com.example.xaeroregions.common.region

/**
 * A row of blocks along the X axis at the given [z], inclusive from [startX]
 * to [endX]. Emitted by the scanline algorithm.
 */
data class BlockSpan(val z: Int, val startX: Int, val endX: Int) {
  /**
   * An empty span is not representable; a single block has startX == endX.
   */
  init {
    require(startX <= endX) { "startX must be <= endX" }
  }
}
