// Stand-in for the game's vertex layout and primitive mode.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode {
        TRIANGLES
    }
}
