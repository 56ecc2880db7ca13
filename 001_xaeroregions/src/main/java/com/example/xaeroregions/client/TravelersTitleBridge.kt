/*
 * Hands a region title to the Traveler's Titles mod's biome title renderer through reflection, but
 * only when that mod is loaded. The renderer is looked up once and cached. On the first failure
 * the bridge marks itself unavailable and logs a single warning, and every later show returns
 * false without trying again.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.XaeroRegionsMod
import com.example.xaeroregions.common.region.Region
import net.minecraft.network.chat.Component
import net.neoforged.fml.ModList

object TravelersTitleBridge {
    private var renderer: Any? = null
    private var unavailable = false
    private var loggedFailure = false

    fun show(region: Region): Boolean {
        if (unavailable || !ModList.get().isLoaded("travelerstitles")) return false

        return runCatching {
            // The renderer is resolved on first use. If resolution throws, nothing is cached and
            // the failure handler below runs.
            val titleRenderer = renderer ?: resolveRenderer().also { renderer = it }
            val titleText = Component.literal(region.displayName())
            // The subtitle is null when the category is missing or blank, and it is passed to
            // displayTitle as null.
            val subtitleText = region.category?.takeIf { it.isNotBlank() }?.let(Component::literal)

            titleRenderer.javaClass.getMethod("setColor", String::class.java)
                .invoke(titleRenderer, rgbHex(region.argb))
            titleRenderer.javaClass.getMethod(
                "displayTitle",
                Component::class.java,
                Component::class.java,
            ).invoke(titleRenderer, titleText, subtitleText)
        }.onFailure { throwable ->
            unavailable = true
            if (!loggedFailure) {
                loggedFailure = true
                XaeroRegionsMod.LOGGER.warn(
                    "Traveler's Titles integration failed; using Xaero Regions fallback title overlay.",
                    throwable,
                )
            }
        }.isSuccess
    }

    private fun resolveRenderer(): Any {
        val commonClass = Class.forName("com.yungnickyoung.minecraft.travelerstitles.TravelersTitlesCommon")
        val titleManager = commonClass.getField("titleManager").get(null)
        return titleManager.javaClass.getField("biomeTitleRenderer").get(titleManager)
    }

    /**
     * Drops the alpha byte and pads to six lowercase hex digits; for example, 0xFF00A0FF becomes
     * "00a0ff".
     */
    private fun rgbHex(argb: Int): String =
        (argb and 0x00FFFFFF).toUInt().toString(16).padStart(6, '0')
}
