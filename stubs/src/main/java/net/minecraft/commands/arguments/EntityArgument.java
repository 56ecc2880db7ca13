// Stand-in for the game's player argument: a player name, looked up on the server when the
// command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.PlayerName> {
    /** The parsed argument: the name as typed. */
    public record PlayerName(String name) {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String typed = context.getArgument(name, PlayerName.class).name();
        ServerPlayer player = context.getSource().getServer().getPlayerList().getPlayerByName(typed);
        if (player == null) throw CommandSyntaxException.of("No player was found");
        return player;
    }

    @Override
    public PlayerName parse(StringReader reader) throws CommandSyntaxException {
        // Only a plain name is read here; the game's argument also accepts selectors such as @p,
        // and UUIDs.
        String typed = reader.readUnquotedString();
        if (typed.isEmpty()) throw CommandSyntaxException.of("Expected a player name");
        return new PlayerName(typed);
    }
}
