// The example: does the host's part of the game. It loads both mods as the mod loader would, with
// the ids given after the game folder counting as further installed mods, then reads a player's
// actions from standard input, one a line, until "quit" or the end of input.
package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.example.xaeroregions.XaeroRegionsMod;
import me.alexandru302.enhanced_diagrams.EnhancedDiagrams;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import xaero.map.WorldMapSession;

/**
 * Reads the line-based script and passes each line to the first handler that claims it: server
 * actions first, then client actions, then diagram actions.
 */
public class Main {
    public static void main(String[] args) throws IOException {
        // The game folder defaults to run under the working directory.
        File gameDirectory = new File(args.length > 0 ? args[0] : "run").getAbsoluteFile();
        FMLEnvironment.dist = Dist.CLIENT;
        // Every argument after the first is an installed mod id. With no arguments, subList(0, 0)
        // gives an empty set.
        Set<String> installed = new HashSet<>(Arrays.asList(args).subList(Math.min(1, args.length), args.length));
        // Both mods and the world map id are always in the set, whatever the arguments.
        installed.addAll(List.of(XaeroRegionsMod.MOD_ID, EnhancedDiagrams.MODID, "xaeroworldmap"));
        ModList.set(installed);
        Minecraft minecraft = Minecraft.start(gameDirectory);
        WorldMapSession.start();

        IEventBus modBus = BusBuilder.builder().build();
        new XaeroRegionsMod(modBus);
        new EnhancedDiagrams(modBus, new ModContainer(EnhancedDiagrams.MODID));
        // Posted only after both constructors have run, so the listeners they put on modBus
        // receive these events.
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterGuiLayersEvent(minecraft.guiLayers));
        ServerActions serverActions = ServerActions.start(minecraft, gameDirectory);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            // Server actions go first because they claim every line that starts with a slash.
            if (serverActions.handle(line)) continue;
            try {
                if (ClientActions.handle(minecraft, line)) continue;
            } catch (Exception e) {
                System.out.println("Action failed: " + e);
                continue;
            }
            if (DiagramActions.handle(minecraft, line)) continue;
            System.out.println("Unknown action: " + line);
        }
        // Reached on quit or at the end of input.
        serverActions.stop();
    }
}
