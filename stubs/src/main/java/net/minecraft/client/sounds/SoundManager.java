// Stand-in for the game's sound manager: with no audio device here, a played sound is printed
// and kept in the list of sounds played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        System.out.println("sound: " + sound.getLocation() + " pitch " + sound.getPitch());
    }
}
