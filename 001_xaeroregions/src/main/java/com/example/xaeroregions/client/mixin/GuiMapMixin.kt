/*
 * Injects into Xaero's GuiMap screen, named as written rather than remapped, and forwards its
 * input and lifecycle events to RegionToolController. Press, release and scroll hooks run before
 * the map's own handler. When the controller reports the event as consumed, the hook sets the
 * return value to true, which cancels the original method. The render hook runs after the map has
 * drawn. Closing the screen drops any selection still in progress.
 */
package com.example.xaeroregions.client.mixin

import com.example.xaeroregions.client.RegionToolController
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable

@Mixin(targets = ["xaero.map.gui.GuiMap"], remap = false)
abstract class GuiMapMixin {
    @Inject(method = ["mouseClicked"], at = [At("HEAD")], cancellable = true)
    private fun xaeroregionsOnMouseClicked(
        mouseX: Double,
        mouseY: Double,
        button: Int,
        callback: CallbackInfoReturnable<Boolean>,
    ) {
        if (RegionToolController.onMousePressed(this as Screen, button, mouseX, mouseY)) {
            // Setting the return value on a cancellable callback skips the rest of GuiMap's click
            // handling.
            callback.returnValue = true
        }
    }

    @Inject(method = ["mouseReleased"], at = [At("HEAD")], cancellable = true)
    private fun xaeroregionsOnMouseReleased(
        mouseX: Double,
        mouseY: Double,
        button: Int,
        callback: CallbackInfoReturnable<Boolean>,
    ) {
        if (RegionToolController.onMouseReleased(this as Screen, button, mouseX, mouseY)) {
            callback.returnValue = true
        }
    }

    @Inject(method = ["mouseScrolled"], at = [At("HEAD")], cancellable = true)
    private fun xaeroregionsOnMouseScrolled(
        mouseX: Double,
        mouseY: Double,
        scrollX: Double,
        scrollY: Double,
        callback: CallbackInfoReturnable<Boolean>,
    ) {
        // Only the pointer position reaches the controller; scrollX and scrollY are not passed on.
        if (RegionToolController.onMouseScrolled(this as Screen, mouseX, mouseY)) {
            callback.returnValue = true
        }
    }

    /**
     * TAIL makes the controller run after the map has been drawn for this frame.
     */
    @Inject(method = ["render"], at = [At("TAIL")])
    private fun xaeroregionsAfterRender(
        graphics: GuiGraphics,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
        callback: CallbackInfo,
    ) {
        RegionToolController.onMapRenderTick(this as Screen, mouseX, mouseY)
    }

    @Inject(method = ["removed"], at = [At("HEAD")])
    private fun xaeroregionsOnRemoved(callback: CallbackInfo) {
        // Without this, a drag started on the map would stay active after the screen closes.
        RegionToolController.cancelSelection()
    }
}
