// Stand-in for the game's render state: blending, depth test and shader choice, plus the image
// that the current frame is drawn into (set by GuiGraphics).
package com.mojang.blaze3d.systems;

import java.awt.Graphics2D;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    private static boolean blend;
    private static boolean depthTest = true;
    private static Supplier<ShaderInstance> shader;
    private static Graphics2D target;
    private static double targetScale = 1.0;

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    /** Source alpha over destination, the only blend function the stand-in draws with. */
    public static void defaultBlendFunc() {
        // Turns blending on here; the game's call only sets the blend function and leaves blending
        // as it was.
        blend = true;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }

    public static boolean isDepthTestEnabled() {
        return depthTest;
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
        RenderSystem.shader = shader;
    }

    public static ShaderInstance getShader() {
        return shader == null ? null : shader.get();
    }

    public static void setRenderTarget(Graphics2D graphics, double guiScale) {
        target = graphics;
        targetScale = guiScale;
    }

    public static Graphics2D getRenderTarget() {
        return target;
    }

    public static double getRenderTargetScale() {
        return targetScale;
    }
}
