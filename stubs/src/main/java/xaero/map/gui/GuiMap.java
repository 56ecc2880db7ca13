// Stand-in for the map mod's world map screen: a camera over the explored chunks, panned by a
// left drag and zoomed by scrolling; it keeps the block under the mouse.
package xaero.map.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;

public class GuiMap extends Screen {
    /** Window pixels per block that a new map opens at. */
    private static double destScale = 3.0;

    private double cameraX;
    private double cameraZ;
    private double scale = destScale;
    private int mouseBlockPosX;
    private int mouseBlockPosZ;
    private boolean panning;

    public GuiMap() {
        super(Component.literal("World Map"));
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            cameraX = mc.player.getBlockX() + 0.5;
            cameraZ = mc.player.getBlockZ() + 0.5;
        }
    }

    public MapProcessor getMapProcessor() {
        return WorldMapSession.getCurrentSession().getMapProcessor();
    }

    private double blockAt(double screenPos, int windowSize, double camera) {
        return (screenPos * minecraft.getWindow().getGuiScale() - windowSize / 2.0) / scale + camera;
    }

    private int screenAt(double block, int windowSize, double camera) {
        return (int) Math.floor(((block - camera) * scale + windowSize / 2.0) / minecraft.getWindow().getGuiScale());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int windowWidth = minecraft.getWindow().getWidth();
        int windowHeight = minecraft.getWindow().getHeight();
        mouseBlockPosX = (int) Math.floor(blockAt(mouseX, windowWidth, cameraX));
        mouseBlockPosZ = (int) Math.floor(blockAt(mouseY, windowHeight, cameraZ));
        graphics.fill(0, 0, width, height, 0xFF000000);
        MapProcessor processor = getMapProcessor();
        String dimension = processor.getCurrentDimension();
        int minX = Math.floorDiv((int) Math.floor(blockAt(0, windowWidth, cameraX)), 16);
        int maxX = Math.floorDiv((int) Math.ceil(blockAt(width, windowWidth, cameraX)), 16);
        int minZ = Math.floorDiv((int) Math.floor(blockAt(0, windowHeight, cameraZ)), 16);
        int maxZ = Math.floorDiv((int) Math.ceil(blockAt(height, windowHeight, cameraZ)), 16);
        for (int cz = minZ; cz <= maxZ; cz++) {
            for (int cx = minX; cx <= maxX; cx++) {
                if (dimension == null || !processor.isExplored(dimension, cx, cz)) continue;
                // Plain terrain: two greens in a chequer so chunk borders can be seen.
                int color = ((cx + cz) & 1) == 0 ? 0xFF4F7A3A : 0xFF557F3F;
                graphics.fill(screenAt(cx * 16, windowWidth, cameraX), screenAt(cz * 16, windowHeight, cameraZ),
                        screenAt(cx * 16 + 16, windowWidth, cameraX), screenAt(cz * 16 + 16, windowHeight, cameraZ), color);
            }
        }
        if (minecraft.player != null) {
            int px = screenAt(minecraft.player.getBlockX() + 0.5, windowWidth, cameraX);
            int pz = screenAt(minecraft.player.getBlockZ() + 0.5, windowHeight, cameraZ);
            graphics.fill(px - 2, pz - 2, px + 2, pz + 2, 0xFFFFFFFF);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // Only a left press is taken, to start panning; Xaero's World Map also opens a context
        // menu on a right click, which this stub lacks.
        panning = button == 0;
        return panning;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) panning = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!panning) return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        cameraX -= dragX * minecraft.getWindow().getGuiScale() / scale;
        cameraZ -= dragY * minecraft.getWindow().getGuiScale() / scale;
        return true;
    }

    /** Each notch zooms by 1.25, within 0.25 to 32 window pixels per block. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scale = Math.max(0.25, Math.min(32.0, scale * Math.pow(1.25, scrollY)));
        destScale = scale;
        return true;
    }

    @Override
    public void removed() {
        panning = false;
    }
}
