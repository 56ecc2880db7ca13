// Stand-in for the game's draw call: paints each triangle of the mesh into the current frame in
// the first vertex's colour, blended by alpha when blending is on.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {
        Graphics2D g = RenderSystem.getRenderTarget();
        if (g == null) throw new IllegalStateException("No frame is being drawn");
        if (RenderSystem.getShader() == null) throw new IllegalStateException("No shader set");
        double scale = RenderSystem.getRenderTargetScale();
        Composite composite = g.getComposite();
        g.setTransform(AffineTransform.getScaleInstance(scale, scale));
        g.setComposite(RenderSystem.isBlendEnabled() ? AlphaComposite.SrcOver : AlphaComposite.Src);
        float[] xy = mesh.xy();
        for (int v = 0; v + 2 < mesh.vertexCount(); v += 3) {
            Path2D.Float triangle = new Path2D.Float();
            triangle.moveTo(xy[v * 2], xy[v * 2 + 1]);
            triangle.lineTo(xy[v * 2 + 2], xy[v * 2 + 3]);
            triangle.lineTo(xy[v * 2 + 4], xy[v * 2 + 5]);
            triangle.closePath();
            // The whole triangle takes its first vertex's colour; the game's shader blends the
            // three vertex colours across it.
            g.setColor(new Color(mesh.colors()[v], true));
            g.fill(triangle);
        }
        g.setComposite(composite);
    }
}
