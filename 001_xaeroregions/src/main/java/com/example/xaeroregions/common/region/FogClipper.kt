package com.example.xaeroregions.common.region

/**
 * Per-chunk visible/denied split + anchor fallback. Pure and renderer-free:
 * it uses [RegionGeometry] scanlines and a [ChunkVisibility] oracle. A chunk
 * is either fully explored (fully visible) or fully denied, so the visible
 * set is "explored chunks ∩ region".
 */
object FogClipper {

  /**
   * Scanline spans of *visible* (explored) blocks per chunk of [region]. Chunks
   * that are unexplored are denied and absent. The optional bounds are
   * inclusive chunk-coordinate culling bounds.
   */
  fun visibleSpans(
    region: Region,
    visibility: ChunkVisibility,
  ): Map<ChunkKey, List<BlockSpan>> = visibleSpans(region, visibility, null, null, null, null)

  fun visibleSpans(
    region: Region,
    visibility: ChunkVisibility,
    minChunkX: Int?,
    minChunkZ: Int?,
    maxChunkX: Int?,
    maxChunkZ: Int?,
  ): Map<ChunkKey, List<BlockSpan>> {
    // Insertion order keeps the chunk order produced by chunksForRegion.
    val out = LinkedHashMap<ChunkKey, List<BlockSpan>>()
    for ((cx, cz) in RegionGeometry.chunksForRegion(region)) {
      // Each null bound leaves that side unculled.
      if (minChunkX != null && cx < minChunkX) continue
      if (maxChunkX != null && cx > maxChunkX) continue
      if (minChunkZ != null && cz < minChunkZ) continue
      if (maxChunkZ != null && cz > maxChunkZ) continue
      if (!visibility.isExplored(region.dimension, cx, cz)) continue
      val spans = RegionGeometry.scanlineSpansForChunk(region, cx, cz)
      // Chunks that are explored but hold no scanline span are left out of the map.
      if (spans.isNotEmpty()) out[ChunkKey(region.dimension, cx, cz)] = spans
    }
    return out
  }

  /**
   * The label/edit anchor if its chunk is visible, else the nearest visible
   * vertex or midpoint to the anchor. Returns null if the whole region is
   * denied.
   */
  fun anchorVisibleOrFallback(
    region: Region,
    visibility: ChunkVisibility,
  ): BlockPoint? {
    val anchor = region.effectiveAnchor()
    if (visibility.isExplored(region.dimension, anchor.chunkX(), anchor.chunkZ())) return anchor

    // Candidates: every vertex plus the centre of every overlapped chunk that
    // is itself explored (midpoints = chunk centres as a stable proxy).
    val candidates = ArrayList<BlockPoint>()
    // Vertices are filtered below, since one may lie in an unexplored chunk.
    candidates.addAll(region.vertices)
    for ((cx, cz) in RegionGeometry.chunksForRegion(region)) {
      if (visibility.isExplored(region.dimension, cx, cz)) {
        // Centre of the chunk, e.g. chunk (-1, 0) gives block (-8, 8).
        candidates.add(BlockPoint(cx * 16 + 8, cz * 16 + 8))
      }
    }

    return candidates
      .filter { visibility.isExplored(region.dimension, it.chunkX(), it.chunkZ()) }
      .minByOrNull { squaredDistance(anchor, it) }
  }

  /** True if every chunk of the region is explored (region fully visible). */
  fun fullyExplored(
    region: Region,
    visibility: ChunkVisibility,
  ): Boolean = RegionGeometry.chunksForRegion(region).all { (cx, cz) ->
    visibility.isExplored(region.dimension, cx, cz)
  }

  private fun squaredDistance(a: BlockPoint, b: BlockPoint): Long {
    // Widened to Long so large coordinate differences do not overflow when squared.
    val dx = a.x.toLong() - b.x.toLong()
    val dz = a.z.toLong() - b.z.toLong()
    return dx * dx + dz * dz
  }
}
