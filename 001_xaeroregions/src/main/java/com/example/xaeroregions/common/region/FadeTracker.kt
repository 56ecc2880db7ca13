package com.example.xaeroregions.common.region

/**
 * Tracks per-chunk fade-in alpha. Newly explored chunks ramp from 0 to 1
 * over [durationMs]; chunks that leave the visible set are forgotten, so if
 * they re-appear later the fade replays.
 *
 * Time is injected by the caller.
 */
class FadeTracker(private val durationMs: Long = 1500L) {
  /**
   * Keyed per dimension as well as x/z, so equal coordinates in different dimensions fade
   * independently.
   */
  private val firstVisibleAt = HashMap<ChunkKey, Long>()

  /**
   * Alpha in [0,1] for a chunk at [nowMs]. When [visible] is false the chunk
   * returns 0 and is evicted so a later re-appearance fades in again.
   */
  fun alpha(key: ChunkKey, visible: Boolean, nowMs: Long): Float {
    if (!visible) {
      firstVisibleAt.remove(key)
      return 0f
    }
    // The first visible call records the start time, so its own alpha is 0.
    val first = firstVisibleAt.getOrPut(key) { nowMs }
    // A zero or negative duration shows chunks at full alpha immediately and avoids dividing by
    // zero.
    if (durationMs <= 0L) return 1f
    // Half way through the default 1500 ms, at 750 ms, alpha is 0.5; a clock running backwards
    // clamps to 0.
    val t = (nowMs - first).toFloat() / durationMs
    return t.coerceIn(0f, 1f)
  }

  fun clear() = firstVisibleAt.clear()
}
