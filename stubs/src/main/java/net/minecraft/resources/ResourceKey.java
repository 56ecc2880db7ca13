// Stand-in for the game's registry key, such as a dimension's key.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    /**
     * Keys here compare by location alone, while the game's keys also differ by registry.
     */
    public static <T> ResourceKey<T> create(ResourceLocation location) {
        return new ResourceKey<>(location);
    }
}
