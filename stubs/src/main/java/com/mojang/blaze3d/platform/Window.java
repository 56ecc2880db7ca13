// Stand-in for the game's window: its pixel size, GUI scale and GLFW handle. The handle is a real
// GLFW window on GLFW's null platform, which needs no display.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class Window {
    private final int width;
    private final int height;
    private final double guiScale;
    private long handle;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }

    /** The GLFW window handle, created on first use. */
    public synchronized long getWindow() {
        // The window is created on first call here; the game's Window creates its GLFW window in
        // its constructor.
        if (handle == 0L) {
            GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
            if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start");
            GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
            handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
            if (handle == 0L) throw new IllegalStateException("GLFW could not create a window");
        }
        return handle;
    }
}
