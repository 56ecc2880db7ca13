// Stand-in for the game's integrated server: a world folder, the overworld with its data storage,
// the player list and the command dispatcher. The host logs players in, ticks and stops it.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class MinecraftServer {
    private final Path worldFolder;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder.toAbsolutePath().normalize();
        this.overworld = new ServerLevel(Level.OVERWORLD, this.worldFolder.resolve("data"));
    }

    /** Server start: the mods register their commands. */
    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
        return dispatcher;
    }

    /** With no account service, the uuid comes from the name, so it stays the same across runs. */
    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** A player joins: added to the list, then the login event is posted. */
    public ServerPlayer login(String name, int permissionLevel, GameType gameType) {
        ServerPlayer player = new ServerPlayer(this, offlineProfile(name), permissionLevel, gameType);
        playerList.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void disconnect(ServerPlayer player, Component reason) {
        // No logged-out event is posted, unlike NeoForge on the game's server.
        playerList.remove(player);
        System.out.println(player.getGameProfile().getName() + " was disconnected: " + reason.getString());
    }

    /** One game tick: each player ticks, then the post-tick event is posted for it. */
    public void tick() {
        // Only the post-tick event is posted, while NeoForge also posts a pre-tick event for each
        // player.
        for (ServerPlayer player : playerList.getPlayers()) {
            player.tickCount++;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    /** Runs a command typed by the player (without the slash); errors reach the player. */
    public void runCommand(ServerPlayer player, String command) {
        try {
            dispatcher.execute(command, new CommandSourceStack(player));
        } catch (CommandSyntaxException e) {
            player.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }

    /** Saves all dirty saved data. */
    public void stop() {
        overworld.getDataStorage().save();
    }
}
