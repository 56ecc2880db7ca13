// The example's screen actions: open the diagram, click, drag, scroll, press keys, render frames and
// close, all through the client's input methods. While the diagram is involved, each action is
// followed by the diagram's yaw, pitch, cursor mode and projection.
package example;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.entities.diagram.DiagramConfig;
import dev.simulated_team.simulated.content.entities.diagram.screen.DiagramScreen;
import java.text.DecimalFormat;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Turns one action line into calls on the client's input methods and, whenever the diagram screen
 * was open before or after the action, prints the diagram's state. The DiagramConfig is static and
 * passed to every diagram opened, so yaw and pitch carry over from one open to the next.
 */
public class DiagramActions {
    private static final Map<String, Integer> KEYS = Map.of(
            "left", GLFW.GLFW_KEY_LEFT, "right", GLFW.GLFW_KEY_RIGHT, "up", GLFW.GLFW_KEY_UP,
            "down", GLFW.GLFW_KEY_DOWN, "escape", GLFW.GLFW_KEY_ESCAPE, "enter", GLFW.GLFW_KEY_ENTER,
            "backspace", GLFW.GLFW_KEY_BACKSPACE);
    /**
     * A drag is played as this many equal mouseDragged steps: from x 0 to 100 it moves to 10, 20
     * and so on up to 100.
     */
    private static final int DRAG_STEPS = 10;
    private static final DiagramConfig config = new DiagramConfig();

    /** Performs the action on the line and returns true, or returns false if it is not one of these. */
    public static boolean handle(Minecraft mc, String line) {
        try {
            // Words are split on any run of whitespace.
            return act(mc, line.split("\\s+"));
        } catch (IllegalArgumentException e) {
            System.out.println("Bad action: " + line + " (" + e.getMessage() + ")");
            return true;
        }
    }

    private static boolean act(Minecraft mc, String[] a) {
        // Kept so that closing the diagram still prints its final state, marked as closed.
        Screen before = mc.screen;
        switch (a[0]) {
            case "open" -> {
                // Other open targets return false. Main reaches this handler only after
                // ClientActions has declined every open line except open map.
                if (a.length != 2 || !a[1].equals("diagram")) return false;
                mc.setScreen(new DiagramScreen(config, new SubLevel(), 8f));
            }
            case "click" -> {
                double x = num(a, 1), y = num(a, 2);
                // The button defaults to 0, the left one, and a given number is truncated to an
                // int.
                int button = a.length > 3 ? (int) num(a, 3) : 0;
                mc.mousePressed(x, y, button);
                mc.mouseReleased(x, y, button);
            }
            case "drag" -> {
                double x1 = num(a, 1), y1 = num(a, 2), x2 = num(a, 3), y2 = num(a, 4);
                int button = a.length > 5 ? (int) num(a, 5) : 0;
                mc.mousePressed(x1, y1, button);
                // Printed after the press and before the steps, which is when free look would
                // capture the cursor.
                System.out.println("pressed: cursor " + cursor(mc));
                for (int i = 1; i <= DRAG_STEPS; i++) {
                    mc.mouseDragged(x1 + (x2 - x1) * i / DRAG_STEPS, y1 + (y2 - y1) * i / DRAG_STEPS, button);
                }
                mc.mouseReleased(x2, y2, button);
            }
            case "scroll" -> mc.mouseScrolled(num(a, 1), num(a, 2), num(a, 3));
            case "key" -> {
                Integer key = a.length == 2 ? KEYS.get(a[1]) : null;
                // A wrong or missing key name lists the accepted names, in Map.of's iteration
                // order, which is not fixed.
                if (key == null) throw new IllegalArgumentException("key " + String.join("|", KEYS.keySet()));
                mc.keyPressed(key);
            }
            case "frame" -> {
                // Renders one frame by default; a count of zero or less renders none.
                int frames = a.length > 1 ? (int) num(a, 1) : 1;
                for (int i = 0; i < frames; i++) mc.renderFrame(1f);
            }
            case "close" -> mc.setScreen(null);
            default -> {
                return false;
            }
        }
        if (before instanceof DiagramScreen || mc.screen instanceof DiagramScreen) printDiagram(mc);
        return true;
    }

    private static double num(String[] a, int i) {
        // Throws instead of reading past the end of the array, so a short line becomes a Bad
        // action message.
        if (i >= a.length) throw new IllegalArgumentException("missing number in: " + String.join(" ", a));
        return Double.parseDouble(a[i]);
    }

    private static String cursor(Minecraft mc) {
        int mode = GLFW.glfwGetInputMode(mc.getWindow().getWindow(), GLFW.GLFW_CURSOR);
        return switch (mode) {
            case GLFW.GLFW_CURSOR_NORMAL -> "normal";
            case GLFW.GLFW_CURSOR_HIDDEN -> "hidden";
            case GLFW.GLFW_CURSOR_DISABLED -> "disabled";
            // Any other mode is printed in hex.
            default -> Integer.toHexString(mode);
        };
    }

    private static void printDiagram(Minecraft mc) {
        System.out.printf("diagram%s: yaw %.1f, pitch %.1f, cursor %s, projection%n%s",
                mc.screen instanceof DiagramScreen ? "" : " (closed)", config.yaw(), config.pitch(), cursor(mc),
                new Matrix4f(DiagramScreen.projection()).toString(new DecimalFormat(" 0.0000;-0.0000")));
    }
}
