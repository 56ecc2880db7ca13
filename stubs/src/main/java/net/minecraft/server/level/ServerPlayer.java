// Stand-in for the game's server-side player: op level, game mode and the server it is on.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.client.event.ClientPlayerChangeGameTypeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel, GameType gameType) {
        super(profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.gameMode = new ServerPlayerGameMode(gameType);
    }

    @Override
    public ServerLevel level() {
        // Always the overworld in this stub, unlike the game, where a player's level is the
        // dimension the player is in.
        return server.overworld();
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /**
     * Posts the change event before applying the mode, as the loader does; a cancelled event keeps
     * the old mode. Then the client's event follows. Returns whether the mode changed.
     */
    public boolean setGameMode(GameType gameType) {
        GameType current = gameMode.getGameModeForPlayer();
        if (current == gameType) return false;
        if (NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangeGameModeEvent(this, current, gameType)).isCanceled()) return false;
        gameMode.setGameModeForPlayer(gameType);
        // The local client, while connected to this server, learns of the change after it is applied.
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.getSingleplayerServer() == server && client.player != null
                && server.getPlayerList().getPlayer(client.player.getUUID()) != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerChangeGameTypeEvent(new PlayerInfo(getGameProfile()), current, gameType));
        }
        return true;
    }
}
