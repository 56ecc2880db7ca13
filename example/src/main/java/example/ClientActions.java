// The example's map and screen actions: open the map, type text, let time pass, and save a frame
// as a PNG.
package example;

import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import xaero.map.gui.GuiMap;

class ClientActions {
    /** Runs the action on the line and returns true, or returns false when it is not one of these. */
    static boolean handle(Minecraft mc, String line) throws IOException, InterruptedException {
        // Split at the first space only, so typed text keeps its inner spaces.
        String[] words = line.split(" ", 2);
        switch (words[0]) {
            case "open" -> {
                if (!line.equals("open map")) return false;
                mc.setScreen(new GuiMap());
            }
            case "type" -> {
                // "type" with no text types nothing.
                for (char c : (words.length > 1 ? words[1] : "").toCharArray()) mc.charTyped(c);
            }
            case "wait" -> {
                // Time passes as in the game: every 50 ms the server and the client tick and a frame is drawn.
                long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                while (System.currentTimeMillis() < end) {
                    ServerActions.tick(mc);
                    mc.renderFrame(0f);
                    Thread.sleep(50);
                }
            }
            case "shot" -> {
                // A relative path resolves against the working directory; the absolute path is
                // printed.
                File file = new File(words[1]).getAbsoluteFile();
                ImageIO.write(mc.renderFrame(0f), "png", file);
                System.out.println("Saved " + file);
            }
            default -> {
                return false;
            }
        }
        return true;
    }
}
