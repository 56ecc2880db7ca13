// Stand-in for the map mod's session: started by the host with the client, it holds the map
// processor and records the chunks around the local player on every client tick as explored.
package xaero.map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class WorldMapSession {
    /** How many chunks around the player's chunk count as seen. */
    public static final int VIEW_RADIUS = 3;
    private static WorldMapSession current;

    private final MapProcessor mapProcessor = new MapProcessor();

    public static WorldMapSession getCurrentSession() {
        return current;
    }

    /** Host side: the map mod starts with the client and follows its ticks. */
    public static WorldMapSession start() {
        current = new WorldMapSession();
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> current.explore());
        return current;
    }

    public MapProcessor getMapProcessor() {
        return mapProcessor;
    }

    private void explore() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        BlockPos pos = mc.player.blockPosition();
        int cx = Math.floorDiv(pos.getX(), 16);
        int cz = Math.floorDiv(pos.getZ(), 16);
        for (int dz = -VIEW_RADIUS; dz <= VIEW_RADIUS; dz++) {
            for (int dx = -VIEW_RADIUS; dx <= VIEW_RADIUS; dx++) {
                mapProcessor.markExplored(mc.level.dimension().location().toString(), cx + dx, cz + dz);
            }
        }
    }
}
