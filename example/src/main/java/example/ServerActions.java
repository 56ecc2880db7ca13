// The example's server-side actions: starts the integrated server on <gameDir>/world with the
// local player Dev logged in, and plays what Dev (or another player joining) does, one line each.
package example;

import com.example.xaeroregions.client.ClientPointStore;
import com.example.xaeroregions.client.ClientRegionStore;
import com.example.xaeroregions.common.region.Region;
import com.example.xaeroregions.common.region.RegionPointMarker;
import java.io.File;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * Holds the client and its integrated server, and turns one script line into what Dev or a newly
 * joined player does there. Each line looks up Dev's server player again by the client player's
 * UUID, because Dev may have disconnected.
 */
public class ServerActions {
    private final Minecraft minecraft;
    private final MinecraftServer server;

    private ServerActions(Minecraft minecraft, MinecraftServer server) {
        this.minecraft = minecraft;
        this.server = server;
    }

    /** Starts the server on the game directory's world folder and joins it as Dev (op 2, creative). */
    public static ServerActions start(Minecraft minecraft, File gameDirectory) {
        MinecraftServer server = new MinecraftServer(gameDirectory.toPath().resolve("world"));
        server.start();
        minecraft.joinWorld(server, "Dev", 2, GameType.CREATIVE);
        return new ServerActions(minecraft, server);
    }

    /** One game tick: the integrated server's, then the client's. */
    static void tick(Minecraft minecraft) {
        // Static and reached through getSingleplayerServer, so ClientActions' wait can tick
        // without an instance.
        minecraft.getSingleplayerServer().tick();
        minecraft.tick();
    }

    /** Plays one line if it is a server action; false if it is none. A failure is shown, not fatal. */
    public boolean handle(String line) {
        // A RuntimeException still marks the line as handled, so Main does not pass it on to the
        // other handlers.
        try {
            return play(line);
        } catch (RuntimeException e) {
            System.out.println("The action failed: " + e);
            return true;
        }
    }

    private boolean play(String line) {
        String[] words = line.split(" +");
        // This is null when Dev is not on the server.
        ServerPlayer dev = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        // Slash commands and the actions that act as Dev need Dev online; join, tick, regions and
        // points do not.
        boolean needsDev = line.startsWith("/") || words[0].equals("gamemode") || words[0].equals("goto") || words[0].equals("suggest");
        if (needsDev && dev == null) {
            System.out.println("Dev is not connected.");
            return true;
        }
        switch (words[0]) {
            case "join" -> {
                if (words.length != 2) return usage("join <name>");
                // Other players log in at operator level 0 in survival mode.
                server.login(words[1], 0, GameType.SURVIVAL);
                System.out.println(words[1] + " joined the game.");
            }
            case "gamemode" -> {
                // byName gives null for an unknown name, which leads to the usage message.
                GameType mode = words.length == 2 ? GameType.byName(words[1]) : null;
                if (mode == null) return usage("gamemode <survival|creative>");
                dev.setGameMode(mode);
                System.out.println("Dev is now in " + dev.gameMode.getGameModeForPlayer().getName() + " mode.");
            }
            case "goto" -> {
                if (words.length != 3 || !words[1].matches("-?\\d+") || !words[2].matches("-?\\d+")) return usage("goto <x> <z>");
                // Keeps Dev's current height and moves both the server player and the client's
                // player, so the two sides agree on where Dev stands.
                BlockPos position = new BlockPos(Integer.parseInt(words[1]), dev.getBlockY(), Integer.parseInt(words[2]));
                dev.setPos(position);
                minecraft.player.setPos(position);
                System.out.println("Dev is at " + position.x() + " " + position.y() + " " + position.z() + ".");
            }
            case "tick" -> {
                // Only a whole number of zero or more is accepted. tick 0 runs no ticks, and with
                // no number one tick runs.
                if (words.length > 2 || (words.length == 2 && !words[1].matches("\\d+"))) return usage("tick [n]");
                int ticks = words.length == 2 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) tick(minecraft);
                System.out.println(ticks + " tick(s) later.");
            }
            case "regions" -> {
                System.out.println("Dev's client holds " + ClientRegionStore.INSTANCE.all().size() + " region(s); editing "
                        + (ClientRegionStore.INSTANCE.getServerAllowsEditing() ? "allowed" : "not allowed") + ".");
                for (Region region : ClientRegionStore.INSTANCE.all()) {
                    System.out.println("  " + region.displayName() + " (" + region.getId() + ") in " + region.getDimension()
                            + ", " + region.getVertices().size() + " vertices");
                }
            }
            case "points" -> {
                // Only points in the client's current dimension are listed.
                var points = ClientPointStore.INSTANCE.allInDimension(minecraft.level.dimension().location().toString());
                System.out.println("Dev's client holds " + points.size() + " point(s) here.");
                for (RegionPointMarker point : points) {
                    System.out.println("  " + point.displayLabel() + " [" + point.getMode().getId() + ", " + point.getIconId() + "] at "
                            + point.getX() + " " + point.getY() + " " + point.getZ());
                }
            }
            case "suggest" -> {
                // Lines come trimmed, so both the last word typed and the next word are completed.
                String typed = line.substring("suggest".length()).replaceFirst("^ /?", "");
                CommandSourceStack source = new CommandSourceStack(dev);
                var dispatcher = server.getCommandDispatcher();
                // The typed text completes the word in progress; the same text with a trailing
                // space lists the options for the next argument.
                System.out.println("Completions: " + String.join(", ", dispatcher.getCompletionSuggestions(typed, source).texts()));
                System.out.println("Next word: " + String.join(", ", dispatcher.getCompletionSuggestions(typed + " ", source).texts()));
            }
            default -> {
                // Any other word returns false, so the client and diagram handlers get the line.
                if (!line.startsWith("/")) return false;
                // The slash is removed and the rest runs as a command from Dev.
                server.runCommand(dev, line.substring(1));
            }
        }
        return true;
    }

    /** Saves and stops the server. */
    public void stop() {
        server.stop();
        System.out.println("Saved and stopped.");
    }

    /**
     * Returns true: a known action with bad arguments counts as handled by showing its usage, not
     * passed on.
     */
    private static boolean usage(String usage) {
        System.out.println("Usage: " + usage);
        return true;
    }
}
