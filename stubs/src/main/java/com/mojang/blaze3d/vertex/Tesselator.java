// Stand-in for the game's shared tesselator that hands out buffer builders.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        // The format is ignored here; the game's builder lays out each vertex by it.
        return new BufferBuilder(mode);
    }
}
