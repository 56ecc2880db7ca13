// Stand-in for the game's built mesh: transformed vertex positions (GUI units) and their colours.
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat.Mode mode, float[] xy, int[] colors) {
    public int vertexCount() {
        return colors.length;
    }
}
