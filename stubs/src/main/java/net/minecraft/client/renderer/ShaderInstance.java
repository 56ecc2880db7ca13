// Stand-in for the game's shader program; the stand-in knows each by name only.
package net.minecraft.client.renderer;

public record ShaderInstance(String name) {
}
