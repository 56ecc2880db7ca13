// Stand-in for the game's server-side game mode holder of one player.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameModeForPlayer;

    public ServerPlayerGameMode(GameType gameModeForPlayer) {
        this.gameModeForPlayer = gameModeForPlayer;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    void setGameModeForPlayer(GameType gameModeForPlayer) {
        this.gameModeForPlayer = gameModeForPlayer;
    }
}
