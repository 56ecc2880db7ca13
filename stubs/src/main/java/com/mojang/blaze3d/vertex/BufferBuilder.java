// Stand-in for the game's vertex buffer builder: positions go through the given matrix.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private float[] xy = new float[48];
    private int[] colors = new int[24];
    private int count;

    BufferBuilder(VertexFormat.Mode mode) {
        this.mode = mode;
    }

    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(new Vector3f(x, y, z));
        if (count == colors.length) {
            colors = Arrays.copyOf(colors, count * 2);
            xy = Arrays.copyOf(xy, count * 4);
        }
        // Only x and y of the transformed position are kept, unlike the game's builder, which also
        // stores z.
        xy[count * 2] = p.x;
        xy[count * 2 + 1] = p.y;
        colors[count++] = 0xFFFFFFFF;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        colors[count - 1] = argb;
        return this;
    }

    /** Throws when no vertex was added. */
    public MeshData buildOrThrow() {
        if (count == 0) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(mode, Arrays.copyOf(xy, count * 2), Arrays.copyOf(colors, count));
    }
}
