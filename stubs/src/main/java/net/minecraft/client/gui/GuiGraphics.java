// Stand-in for the game's GUI drawing: fills and text paint into an image of the window's pixel
// size, through the pose stack and the GUI scale, blending by alpha.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

public class GuiGraphics {
    private final Graphics2D g;
    private final double guiScale;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(BufferedImage target, double guiScale) {
        this.g = target.createGraphics();
        this.guiScale = guiScale;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        RenderSystem.setRenderTarget(g, guiScale);
    }

    public PoseStack pose() {
        return pose;
    }

    /** GUI units through the current pose, then GUI scale to pixels. */
    private void applyPose() {
        Matrix4f m = pose.last().pose();
        AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
        // Only the pose's 2D scale, shear and translation apply here; depth and perspective terms
        // are dropped, unlike the game.
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setTransform(t);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        applyPose();
        g.setColor(new Color(color, true));
        g.fill(new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        applyPose();
        g.setFont(font.awtFont);
        if (dropShadow) {
            g.setColor(new Color((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2), true));
            g.drawString(text, x + 1, y + 1 + font.ascent());
        }
        // Alpha is used as given, so 0xFFFFFF draws nothing here, while the game's font treats a
        // near-zero alpha as opaque.
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + font.ascent());
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }
}
