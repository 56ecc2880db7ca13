/*
 * Drives the diagram screen through the client's mouse and keyboard entry points and checks
 * free-look rotation, panning, zoom anchored at the cursor, double-click reset and snap rotation.
 * Rotation is read from the shared DiagramConfig and the cursor mode from GLFW. Pan and zoom are
 * read from the static projection matrix, where m30 and m31 hold the translation and m00 the
 * scale. Pan and zoom are animated, so the tests call settle() to render frames until the screen's
 * private renderTime drops to 0 before they read the projection.
 */
package me.alexandru302.enhanced_diagrams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.entities.diagram.DiagramConfig;
import dev.simulated_team.simulated.content.entities.diagram.screen.DiagramScreen;
import java.io.File;
import java.lang.reflect.Field;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The mixin as the agent applied it to the stand-in diagram screen, driven through the client's input. */
class DiagramScreenFreeLookTest {
    /**
     * Half the plot's height in screen pixels. underCursor divides by it to turn pixel offsets
     * from the centre into plot coordinates between -1 and 1.
     */
    private static final double HALF_PLOT = DiagramScreen.DIAGRAM_TEXTURE.height / 2.0;

    @TempDir
    File gameDir;
    Minecraft mc;
    /**
     * Yaw and pitch are kept here, so the tests read rotation from this object rather than from
     * the screen.
     */
    DiagramConfig config = new DiagramConfig();
    DiagramScreen screen = new DiagramScreen(config, new SubLevel(), 8f);
    /**
     * The screen centre, the reference point for the presses, drags and scrolls below.
     */
    double cx;
    double cy;

    @BeforeEach
    void open() {
        mc = Minecraft.start(gameDir);
        // The game's window exists before any screen opens; its slow first creation would split a double-click.
        mc.getWindow().getWindow();
        mc.setScreen(screen);
        cx = screen.width / 2.0;
        cy = screen.height / 2.0;
    }

    @Test
    void freeLookLocksTurnsAndRestoresTheCursorWithPitchClamped() {
        // One frame is rendered first so that later input finds the plot's radius known.
        mc.renderFrame(1f);
        // A left press on the plot is handled, and it captures the cursor for free look.
        assertTrue(mc.mousePressed(cx, cy, 0));
        assertEquals(GLFW.GLFW_CURSOR_DISABLED, cursor());
        // A drag of 40 pixels right and 20 down gives yaw -20 and pitch -10: half a degree per
        // pixel, both with inverted sign.
        mc.mouseDragged(cx + 40, cy + 20, 0);
        assertEquals(-20, config.yaw(), 1e-9);
        assertEquals(-10, config.pitch(), 1e-9);
        // Dragging far upwards would push pitch past 90, so it is clamped there.
        mc.mouseDragged(cx + 40, cy - 1000, 0);
        assertEquals(90, config.pitch());
        assertTrue(mc.mouseReleased(cx + 40, cy - 1000, 0));
        assertEquals(GLFW.GLFW_CURSOR_NORMAL, cursor());

        // Closing the screen in the middle of a free-look drag still gives the cursor back.
        mc.mousePressed(cx, cy, 0);
        mc.setScreen(null);
        assertEquals(GLFW.GLFW_CURSOR_NORMAL, cursor());
    }

    @Test
    void freeLookKeepsThePanOnTheSamePoint() {
        mc.renderFrame(1f);
        mc.mousePressed(cx, cy, 2);
        // A 16-pixel middle-button pan moves the view by 0.125 in projection x.
        mc.mouseDragged(cx + 16, cy, 2);
        settle();
        assertEquals(0.125, projection().m30(), 1e-4);
        mc.mousePressed(cx, cy, 0);
        // 360 pixels at half a degree each turn the view by -180 degrees. After this half turn,
        // the same pan reads -0.125, because the offset flips with the view.
        mc.mouseDragged(cx + 360, cy, 0);
        mc.mouseReleased(cx + 360, cy, 0);
        assertEquals(-180, config.yaw(), 1e-9);
        mc.renderFrame(1f);
        assertEquals(-0.125, projection().m30(), 1e-4);
    }

    @Test
    void middleDragPansAndScrollZoomsAboutTheCursorWithinLimits() {
        assertFalse(mc.mouseScrolled(cx, cy, 1), "no zoom before the first frame knows the radius");
        mc.renderFrame(1f);
        mc.mousePressed(cx, cy, 2);
        mc.mouseDragged(cx + 16, cy - 8, 2);
        // Releasing the middle button is not reported as handled.
        assertFalse(mc.mouseReleased(cx + 16, cy - 8, 2));
        settle();
        // A drag of 16 right and 8 up pans by 0.125 in x and 0.0625 in y; screen y grows downward,
        // while projection y grows upward.
        assertEquals(0.125, projection().m30(), 1e-4);
        assertEquals(0.0625, projection().m31(), 1e-4);

        // The view point under an off-centre spot must be the same before and after zooming out,
        // because zoom is anchored at the cursor.
        double mx = cx + 32, my = cy + 16;
        Vector3f before = underCursor(mx, my);
        assertTrue(mc.mouseScrolled(mx, my, -3));
        settle();
        Vector3f after = underCursor(mx, my);
        assertEquals(before.x, after.x, 0.01);
        assertEquals(before.y, after.y, 0.01);

        // Extreme scrolls stop at the limits: the base scale of 0.125 grows at most tenfold and
        // shrinks at most tenfold.
        mc.mouseScrolled(cx, cy, 100);
        settle();
        assertEquals(0.125 / 0.1, projection().m00(), 0.01);
        mc.mouseScrolled(cx, cy, -100);
        settle();
        assertEquals(0.125 / 10, projection().m00(), 0.001);
        assertFalse(mc.mouseScrolled(1, 1, 1), "off the plot");
    }

    @Test
    void doubleClickResetsPanAndZoom() {
        mc.renderFrame(1f);
        mc.mousePressed(cx, cy, 2);
        mc.mouseDragged(cx + 16, cy, 2);
        // Pan and zoom are both moved away from their defaults before the double-click.
        mc.mouseScrolled(cx, cy, 2);
        settle();
        assertTrue(projection().m30() > 0.1 && projection().m00() > 0.13);
        // Two left clicks at one spot count as a double-click, which returns the pan to 0 and the
        // scale to the base of 0.125.
        mc.mousePressed(cx, cy, 0);
        mc.mouseReleased(cx, cy, 0);
        mc.mousePressed(cx, cy, 0);
        mc.mouseReleased(cx, cy, 0);
        settle();
        assertEquals(0, projection().m30(), 1e-3);
        assertEquals(0.125, projection().m00(), 1e-4);
    }

    @Test
    void snapRotationSnapsReversesFromAbovePlaysTheSoundAndSkipsTheOriginal() {
        // Yaw 100 lies between the 90-degree marks, with pitch 10 above level.
        config.setYaw(100);
        config.setPitch(10);
        // Besides turning yaw, the right key also levels pitch to 0.
        mc.keyPressed(GLFW.GLFW_KEY_RIGHT);
        assertEquals(180, config.yaw(), "snapped to 90 then one step; the original would give 190");
        assertEquals(0, config.pitch());
        // Two presses of the up key reach the top at pitch 90 and stop there.
        mc.keyPressed(GLFW.GLFW_KEY_UP);
        mc.keyPressed(GLFW.GLFW_KEY_UP);
        assertEquals(90, config.pitch(), "clamped");
        // With the view from straight above, the right key turns the other way, so yaw goes from
        // 180 to 90.
        mc.keyPressed(GLFW.GLFW_KEY_RIGHT);
        assertEquals(90, config.yaw(), "reversed from above");
        // Each of the four key presses played the cartographer sound.
        assertEquals(4, mc.getSoundManager().played.size());
        assertEquals(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_WORK_CARTOGRAPHER, 1f), mc.getSoundManager().played.get(0));
    }

    @Test
    void renderHookTranslatesAndScalesAndRedrawsUntilSettled() throws Exception {
        mc.renderFrame(1f);
        // renderTime is 0 when nothing is animating. While pan or zoom moves it is
        // Float.MAX_VALUE, and the screen keeps redrawing as long as it stays above 0.
        assertEquals(0f, renderTime());
        // Zooming out at a point right of centre both scales the view down and shifts it right
        // within one frame.
        mc.mouseScrolled(cx + 64, cy, -2);
        mc.renderFrame(1f);
        assertEquals(Float.MAX_VALUE, renderTime());
        assertTrue(projection().m00() < 0.125 && projection().m30() > 0, "scaled and translated");
        int frames = settle();
        assertTrue(frames > 5 && frames < 100, "settled after " + frames);
        Matrix4f settled = new Matrix4f(projection());
        // Once the animation has settled, another frame leaves the projection exactly as it was.
        mc.renderFrame(1f);
        assertEquals(settled, projection(), "no redraw once settled");
    }

    @Test
    void clickTheScreenHandledIsLeftAlone() {
        int[] presses = {0};
        // A button over the centre receives the press first.
        screen.addEventWidget(Button.builder(Component.literal("b"), b -> presses[0]++)
                .bounds((int) cx - 10, (int) cy - 10, 20, 20).build());
        mc.renderFrame(1f);
        // The screen's own widget handled the press, so free look does not start: the cursor stays
        // normal and the drag leaves yaw at 0.
        assertTrue(mc.mousePressed(cx, cy, 0));
        assertEquals(1, presses[0]);
        assertEquals(GLFW.GLFW_CURSOR_NORMAL, cursor());
        mc.mouseDragged(cx + 40, cy, 0);
        mc.mouseReleased(cx + 40, cy, 0);
        assertEquals(0, config.yaw());
    }

    private int cursor() {
        // Reads the current GLFW cursor mode of the game's window.
        return GLFW.glfwGetInputMode(mc.getWindow().getWindow(), GLFW.GLFW_CURSOR);
    }

    private static Matrix4f projection() {
        // Returns a copy, so later frames cannot change a matrix that a test is still comparing.
        return new Matrix4f(DiagramScreen.projection());
    }

    /** The view point drawn under the given screen position. */
    private Vector3f underCursor(double mx, double my) {
        // The pixel offset from the centre becomes plot coordinates between -1 and 1, with y
        // flipped to point up. The inverse projection then gives the view point drawn there.
        return projection().invert().transformProject((float) ((mx - cx) / HALF_PLOT), (float) ((cy - my) / HALF_PLOT), 0, new Vector3f());
    }

    private float renderTime() throws ReflectiveOperationException {
        // renderTime is private on the screen, so it is read by reflection.
        Field field = DiagramScreen.class.getDeclaredField("renderTime");
        field.setAccessible(true);
        return field.getFloat(screen);
    }

    /** Renders frames until the screen stops redrawing; returns how many it took. */
    private int settle() {
        try {
            int frames = 0;
            // Stops when renderTime reaches 0, or after 200 frames so that a screen that never
            // settles cannot hang the test. The returned count lets callers bound the length of
            // the animation.
            while (renderTime() > 0 && frames < 200) {
                mc.renderFrame(1f);
                frames++;
            }
            return frames;
        } catch (ReflectiveOperationException e) {
            // A missing field means the test setup is broken, so it is reported as a failed
            // assertion.
            throw new AssertionError(e);
        }
    }
}
