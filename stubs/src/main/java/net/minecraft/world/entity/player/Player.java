// Stand-in for the game's player: an entity with an account profile that can be shown messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    private final GameProfile profile;

    protected Player(GameProfile profile) {
        super(profile.getId());
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    /** Every message this player was shown, oldest first. */
    public final List<String> messages = new ArrayList<>();

    /** Keeps and prints the message as the player would see it. */
    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message.getString());
        System.out.println("[" + profile.getName() + (overlay ? " overlay" : " chat") + "] " + message.getString());
    }
}
