// Stand-in for the diagram mod's diagram screen: a plot of DIAGRAM_TEXTURE's size centred on the
// screen, showing a sub-level through an orthographic view that orbits the plot centre at the
// config's yaw and pitch. The arrow keys turn the view a quarter at a time.
package dev.simulated_team.simulated.content.entities.diagram.screen;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.entities.diagram.DiagramConfig;
import net.createmod.catnip.gui.AbstractSimiScreen;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector2d;
import org.joml.Vector3d;
import org.lwjgl.glfw.GLFW;

public class DiagramScreen extends AbstractSimiScreen {
    /** The plot's texture size in GUI pixels. */
    public static final Texture DIAGRAM_TEXTURE = new Texture(256, 256);

    /** The projection the contents are drawn with, set up again on each redraw. */
    private static final Matrix4f PROJECTION_MAT = new Matrix4f();
    /** The magnifier's centre and extent on the plot. */
    private static final Vector2d MAGNIFYING_CENTER = new Vector2d();
    private static final Vector2d MAGNIFYING_MAX = new Vector2d();
    /** The camera, relative to the plot centre, and its orientation. */
    private static final Vector3d LOCAL_CAMERA_POSITION = new Vector3d();
    public static final Quaternionf LOCAL_ORIENTATION = new Quaternionf();

    protected DiagramConfig config;
    private final SubLevel subLevel;
    /** Distance from the camera to the plot centre, half the height the view spans. */
    private float viewportRadius;
    /** Above zero while the contents need drawing again. */
    private float renderTime;

    public DiagramScreen(DiagramConfig config, SubLevel subLevel, float viewportRadius) {
        this.config = config;
        this.subLevel = subLevel;
        this.viewportRadius = viewportRadius;
    }

    /** Host side: the projection the contents were last drawn with. */
    public static Matrix4fc projection() {
        return PROJECTION_MAT;
    }

    @Override
    protected void init() {
        updateViewportOrientation();
        renderTime = 1;
    }

    private void updateViewportOrientation() {
        LOCAL_ORIENTATION.rotationYXZ((float) Math.toRadians(-config.yaw()), (float) Math.toRadians(-config.pitch()), 0);
        LOCAL_ORIENTATION.transform(LOCAL_CAMERA_POSITION.set(0, 0, viewportRadius));
    }

    /** The view settings changed: the contents are drawn again with them. */
    public void setConfigDirty() {
        renderTime = Math.max(renderTime, 1);
    }

    public boolean contains(double x, double y) {
        double left = (width - DIAGRAM_TEXTURE.width) / 2.0;
        double top = (height - DIAGRAM_TEXTURE.height) / 2.0;
        return x >= left && x < left + DIAGRAM_TEXTURE.width && y >= top && y < top + DIAGRAM_TEXTURE.height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_LEFT -> rotateDiagram(-1, 0);
            case GLFW.GLFW_KEY_RIGHT -> rotateDiagram(1, 0);
            case GLFW.GLFW_KEY_UP -> rotateDiagram(0, 1);
            case GLFW.GLFW_KEY_DOWN -> rotateDiagram(0, -1);
            default -> {
                return super.keyPressed(keyCode, scanCode, modifiers);
            }
        }
        return true;
    }

    /** Turns the view by quarter turns. */
    private void rotateDiagram(int yawSteps, int pitchSteps) {
        config.setYaw(config.yaw() + yawSteps * 90.0);
        config.setPitch(Mth.clamp(config.pitch() + pitchSteps * 90.0, -90, 90));
        updateViewportOrientation();
        setConfigDirty();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = (width - DIAGRAM_TEXTURE.width) / 2;
        int top = (height - DIAGRAM_TEXTURE.height) / 2;
        graphics.fill(left, top, left + DIAGRAM_TEXTURE.width, top + DIAGRAM_TEXTURE.height, 0xFF1F2B38);
        if (renderTime > 0) renderContents(subLevel, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Redraws the contents: takes the pending request and sets up the projection the sub-level is
     * drawn with (the plain sub-level has no blocks to draw).
     */
    private void renderContents(SubLevel subLevel, float partialTick) {
        renderTime = 0;
        float halfWidth = viewportRadius * DIAGRAM_TEXTURE.width / DIAGRAM_TEXTURE.height;
        PROJECTION_MAT.identity().ortho(-halfWidth, halfWidth, -viewportRadius, viewportRadius, 0, 2 * viewportRadius);
    }

    public static final class Texture {
        public final int width;
        public final int height;

        Texture(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
