/*
 * Holds an inclusive block-coordinate rectangle and maps its edges to chunk indices for chunk
 * overlap tests.
 */
package com.example.xaeroregions.common.region

data class RegionBounds(
    val minX: Int,
    val minZ: Int,
    val maxX: Int,
    val maxZ: Int,
) {
    init {
        require(minX <= maxX) { "minX must be <= maxX" }
        require(minZ <= maxZ) { "minZ must be <= maxZ" }
    }

    fun minChunkX(): Int = BlockPoint.floorDiv16(minX)
    fun maxChunkX(): Int = BlockPoint.floorDiv16(maxX)
    fun minChunkZ(): Int = BlockPoint.floorDiv16(minZ)
    fun maxChunkZ(): Int = BlockPoint.floorDiv16(maxZ)

    /**
     * Chunk chunkX covers blocks chunkX*16 through chunkX*16+15, so chunk -1 spans -16..-1. Both
     * axes must overlap.
     */
    fun intersectsChunk(chunkX: Int, chunkZ: Int): Boolean {
        val left = chunkX * 16
        val top = chunkZ * 16
        return maxX >= left && minX <= left + 15 && maxZ >= top && minZ <= top + 15
    }
}
