/*
 * Reads the Xaero world map screen's camera position, zoom, hovered block and dimension by
 * reflection and packs them into a MapScreenState. The screen is recognised only by its exact
 * class name. state returns null for any other screen, and also when any reflective read or call
 * throws; that failure is logged at debug level. All field and method names are looked up as plain
 * strings at call time.
 */
package com.example.xaeroregions.client

import com.example.xaeroregions.XaeroRegionsMod
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen

internal object XaeroMapAccess {
    private const val GUI_MAP_CLASS = "xaero.map.gui.GuiMap"

    fun isMapScreen(screen: Screen): Boolean {
        // Compares exact runtime class names, so a subclass of the map screen does not match.
        return screen.javaClass.name == GUI_MAP_CLASS
    }

    fun state(screen: Screen, mouseScreenX: Double = screen.width / 2.0, mouseScreenY: Double = screen.height / 2.0): MapScreenState? {
        if (!isMapScreen(screen)) return null
        return runCatching {
            val cameraX = readDouble(screen, "cameraX")
            val cameraZ = readDouble(screen, "cameraZ")
            // When the instance scale is 0.0 or negative, the static destScale field is read
            // instead.
            val scale = readDouble(screen, "scale").takeIf { it > 0.0 }
                ?: readStaticDouble(screen.javaClass, "destScale")
            val mouseX = readInt(screen, "mouseBlockPosX")
            val mouseZ = readInt(screen, "mouseBlockPosZ")
            val window = Minecraft.getInstance().window
            val processor = invokeNoArgs(screen, "getMapProcessor")
            // The client level's dimension wins. Only when it is null are the processor's
            // getCurrentDimension and then getCurrentDimId tried, and each is used only if it
            // returns a String.
            val currentDimension = ClientDimensionMatcher.currentLevelDimension()
                ?: ClientDimensionMatcher.normalize(
                    invokeNoArgs(processor, "getCurrentDimension") as? String
                        ?: invokeNoArgs(processor, "getCurrentDimId") as? String
                )

            MapScreenState(
                cameraX = cameraX,
                cameraZ = cameraZ,
                scale = scale.coerceAtLeast(0.001),
                mouseBlockX = mouseX,
                mouseBlockZ = mouseZ,
                guiScale = window.guiScale.toDouble().coerceAtLeast(1.0),
                windowWidth = window.width,
                windowHeight = window.height,
                dimension = currentDimension,
            )
        }.onFailure { error ->
            XaeroRegionsMod.LOGGER.debug("Xaero map state unavailable: ${error.message}")
        }.getOrNull()
    }

    private fun readInt(target: Any, name: String): Int {
        // getDeclaredField looks only at the runtime class itself, not its superclasses. A missing
        // field throws, which the runCatching in state turns into a null result.
        val field = target.javaClass.getDeclaredField(name)
        field.isAccessible = true
        return field.getInt(target)
    }

    private fun readDouble(target: Any, name: String): Double {
        val field = target.javaClass.getDeclaredField(name)
        field.isAccessible = true
        return field.getDouble(target)
    }

    private fun readStaticDouble(type: Class<*>, name: String): Double {
        val field = type.getDeclaredField(name)
        field.isAccessible = true
        // The null receiver works because the field is read as static.
        return field.getDouble(null)
    }

    private fun invokeNoArgs(target: Any?, name: String): Any? {
        if (target == null) return null
        // A null target passes straight through as null, so a missing processor leaves both
        // dimension calls null.
        return target.javaClass.getMethod(name).invoke(target)
    }
}
