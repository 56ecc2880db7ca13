package com.example.xaeroregions.common.region

/**
 * Source of truth for explored-chunk visibility.
 */
fun interface ChunkVisibility {
  /**
   * FogClipper treats each chunk as wholly explored or wholly denied, with no partial state.
   */
  fun isExplored(dimension: String, chunkX: Int, chunkZ: Int): Boolean
}
