// Stand-in for the game's sound event constants that the mods play.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent VILLAGER_WORK_CARTOGRAPHER =
            new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "entity.villager.work_cartographer"));
}
