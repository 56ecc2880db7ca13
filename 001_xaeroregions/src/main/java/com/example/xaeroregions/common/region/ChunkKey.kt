package com.example.xaeroregions.common.region

/**
 * Dimension-scoped chunk coordinates. The x/z pair can be packed into a
 * 64-bit long (high 32 bits = z, low 32 bits = x).
 */
data class ChunkKey(val dimension: String, val x: Int, val z: Int) {
  fun packedXZ(): Long = pack(x, z)

  companion object {
    // Masking x keeps a negative x from sign-extending over z, e.g. pack(-1, 2) =
    // 0x00000002_FFFFFFFF.
    fun pack(x: Int, z: Int): Long = (z.toLong() shl 32) or (x.toLong() and 0xFFFFFFFFL)
    fun unpackX(key: Long): Int = key.toInt()
    // Unsigned shift drops the low half; toInt() then restores z's sign from its 32 bits.
    fun unpackZ(key: Long): Int = (key ushr 32).toInt()
  }
}
