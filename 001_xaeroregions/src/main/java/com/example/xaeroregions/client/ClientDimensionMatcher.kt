/*
 * Turns dimension ids into the namespaced form so that stored region dimensions can be compared
 * with the level the client is in. Blank input or "placeholder" resolves to the current level,
 * falling back to the overworld. Bare vanilla names get the minecraft prefix, and anything else
 * passes through unchanged.
 */
package com.example.xaeroregions.client

import net.minecraft.client.Minecraft

object ClientDimensionMatcher {
    fun normalize(raw: String?): String {
        val value = raw?.trim().orEmpty()
        if (value.isBlank() || value == "placeholder") {
            return currentLevelDimension() ?: "minecraft:overworld"
        }
        if (value.contains(':')) {
            return value
        }
        // For example "the_end" becomes "minecraft:the_end", while an unknown bare name such as
        // "custom" stays "custom".
        return when (value) {
            "overworld" -> "minecraft:overworld"
            "the_nether" -> "minecraft:the_nether"
            "the_end" -> "minecraft:the_end"
            else -> value
        }
    }

    fun matches(stored: String, current: String): Boolean {
        return normalizeStored(stored) == normalize(current)
    }

    fun currentLevelDimension(): String? {
        // Null when no level is loaded, such as at the title screen.
        return Minecraft.getInstance().level?.dimension()?.location()?.toString()
    }

    /**
     * A stored "placeholder" is pinned to the overworld instead of the current level, so it
     * matches only when the current id normalizes to "minecraft:overworld".
     */
    private fun normalizeStored(raw: String): String {
        if (raw == "placeholder") {
            return "minecraft:overworld"
        }
        return normalize(raw)
    }
}
