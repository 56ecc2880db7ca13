/*
 * Adds mouse-driven view control to the diagram screen. Left-dragging over the plot rotates freely
 * with the cursor hidden, middle-dragging pans, scrolling zooms about the cursor, a double
 * left-click resets pan and zoom, and snap rotation moves in 90-degree steps. Input handlers only
 * change zoomTarget and panTarget. The renderer hook moves zoomSmooth and panSmooth a quarter of
 * the way toward those targets each frame and appends them to PROJECTION_MAT after its ortho call.
 * Panning and scrolling are ignored until a frame with a positive viewportRadius has set
 * pixelSize.
 */
package me.alexandru302.enhanced_diagrams.mixin;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.entities.diagram.DiagramConfig;
import dev.simulated_team.simulated.content.entities.diagram.screen.DiagramScreen;

import net.createmod.catnip.gui.AbstractSimiScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector2d;
import org.joml.Vector2f;
import org.joml.Vector3d;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DiagramScreen.class, remap = false)
public abstract class DiagramScreenFreeLookMixin extends AbstractSimiScreen {

    /* shadowed */
    @Shadow
    @Final
    private static Matrix4f PROJECTION_MAT;
    @Shadow
    @Final
    private static Vector2d MAGNIFYING_CENTER;
    @Shadow
    @Final
    private static Vector2d MAGNIFYING_MAX;
    @Shadow
    @Final
    private static Vector3d LOCAL_CAMERA_POSITION;
    @Shadow
    @Final
    public static Quaternionf LOCAL_ORIENTATION;
    @Shadow
    private void updateViewportOrientation() {
    }

    @Shadow
    protected DiagramConfig config;
    @Shadow
    public void setConfigDirty() {
    }

    @Shadow
    private float viewportRadius;
    @Shadow
    private float renderTime;

    @Shadow
    public boolean contains(double x, double y) {
        return false;
    }

    /* mouse state */
    @Unique
    private boolean diagrams$freeLooking;

    /* pixel scale */
    @Unique
    private float diagrams$pixelSize;

    /* last mouse click time */
    @Unique
    private long diagrams$lastClick;

    /* ------------------ zoom / pan state ------------------ */
    @Unique
    private float diagrams$zoomTarget = 1f, diagrams$zoomSmooth = 1f;

    /**
     * Input handlers write the targets, and normally only the renderer hook moves the smoothed
     * copies. After a rotation both are set together, so the view jumps instead of easing. Pan is
     * pixel deltas times pixelSize, in the units of viewportRadius.
     */
    @Unique
    private final Vector2f diagrams$panTarget  = new Vector2f(),
                        diagrams$panSmooth  = new Vector2f();

    /* smoothing constants */
    @Unique private static final float  diagrams$LERP = 0.25f;
    /**
     * Redraws are forced while zoom is more than this from its target or pan lies more than this
     * from its target.
     */
    @Unique private static final float  diagrams$STOP = 0.0005f;
    /**
     * Two left clicks over the plot less than this many milliseconds apart count as a double
     * click.
     */
    @Unique private static final long   DOUBLE_CLICK_MS = 300L;

    /* ================= detect double-click at mouseClicked head ================= */
    @Inject(method = "mouseClicked", at = @At("HEAD"))
    private void diagrams$detectDoubleClick(double mx, double my, int btn,
                                           CallbackInfoReturnable<Boolean> cir) {
        // This runs before the screen's own click handling and never cancels it, so the second
        // click of a double click still reaches beginFreeLook.
        if (btn != 0 || !this.contains(mx, my)) return;   // LMB only over plot

        long now = System.currentTimeMillis();
        if (now - diagrams$lastClick < DOUBLE_CLICK_MS) {
            /* double-click detected  -> full reset */
            diagrams$panTarget.zero();
            diagrams$zoomTarget = 1f;
            // Forces a redraw, using the same value the renderer hook sets while smoothing is
            // unsettled.
            this.renderTime = Float.MAX_VALUE;
            // Clearing lastClick makes a third quick click start a new pair instead of causing
            // another reset.
            diagrams$lastClick = 0L;          // reset to avoid triple-click spam
        } else {
            diagrams$lastClick = now;
        }
    }

    /* ================= enter / leave free-look ================= */
    @Inject(method = "mouseClicked", at = @At("RETURN"), cancellable = true)
    private void diagrams$beginFreeLook(double mx, double my, int btn,
                                        CallbackInfoReturnable<Boolean> cir) {
        // Only clicks that the screen itself did not consume can start free look.
        if (cir.getReturnValue()) return;              // already handled

        if (btn == 0 && this.contains(mx, my)) {
            diagrams$freeLooking = true;
            MAGNIFYING_CENTER.set(0, 0);
            MAGNIFYING_MAX.set(0, 0);
            // GLFW_CURSOR_DISABLED hides and locks the cursor, so drag deltas keep arriving past
            // the window edge.
            GLFW.glfwSetInputMode(Minecraft.getInstance().getWindow().getWindow(),
                                  GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
            cir.setReturnValue(true);
        }
        // A middle click clears the magnifier even when the screen already handled the click.
        if (btn == 2) {
            /* clear magnifier state */
            MAGNIFYING_CENTER.set(0, 0);
            MAGNIFYING_MAX.set(0, 0);
        }
    }

    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
    private void diagrams$endFreeLookOrMiddle(double mx, double my, int btn,
                                              CallbackInfoReturnable<Boolean> cir) {
        // Ending free look restores the cursor and returns true, which skips the screen's own
        // release handling.
        if (btn == 0 && diagrams$freeLooking) {
            diagrams$freeLooking = false;
            GLFW.glfwSetInputMode(Minecraft.getInstance().getWindow().getWindow(),
                                  GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
            cir.setReturnValue(true);
            return;
        }
        // Setting a return value cancels the original method, so a middle release reaches none of
        // the screen's release logic.
        if (btn == 2) {
            /* middle button is used for panning; skip the default handling */
            cir.setReturnValue(false);
        }
    }

    @Override
    public void removed() {
        // Without this, closing the screen mid-drag would leave the cursor hidden and locked.
        if (diagrams$freeLooking) {
            GLFW.glfwSetInputMode(Minecraft.getInstance().getWindow().getWindow(),
                                  GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
        }
        super.removed();
    }

    /* ================= drag logic ================= */
    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        if (btn == 0 && diagrams$freeLooking) {
            // The pre-rotation pose is copied before updateViewportOrientation so that
            // adjustPanAfterRotation can compare it with the updated LOCAL_ORIENTATION.
            Quaternionf oldOri = new Quaternionf(LOCAL_ORIENTATION);
            Vector3d oldPos = new Vector3d(LOCAL_CAMERA_POSITION);
            double sens = Minecraft.getInstance().options.sensitivity().get();
            // The game's sensitivity option scales the drag. For example, at 0.5 a 10-pixel
            // rightward drag lowers yaw by 5, and pitch stays within [-90, 90].
            config.setYaw   (config.yaw() - dx * sens);
            config.setPitch(Mth.clamp(config.pitch() - dy * sens, -90, 90));
            this.updateViewportOrientation();
            if (this.viewportRadius > 0) {
                diagrams$adjustPanAfterRotation(oldOri, oldPos);
            }
            this.setConfigDirty();
            return true;
        }
        // Pixel deltas become pan units through pixelSize, with y negated because screen y grows
        // downward. For example, pixelSize 0.0625 and dx 16 add 1 to pan x.
        if (btn == 2 && diagrams$pixelSize > 0) {
            diagrams$panTarget.add((float) dx * diagrams$pixelSize,
                                  -(float) dy * diagrams$pixelSize);
            this.renderTime = Float.MAX_VALUE;
            return true;
        }
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    /* ================= scrolling ================= */
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Outside the plot, or before pixelSize is known, scrolling falls through to the screen.
        if (!this.contains(mx, my) || diagrams$pixelSize <= 0) {
            return super.mouseScrolled(mx, my, sx, sy);
        }

        float oldZoom = diagrams$zoomTarget;
        // Each notch multiplies zoom by 0.9 to the power of the scroll amount, clamped to [0.1,
        // 10]. For example, zoom 1 with sy 1 becomes 0.9, giving a ratio of about 1.111.
        float newZoom = Mth.clamp(oldZoom * (float) Math.pow(0.9, sy), 0.1f, 10f);
        float ratio   = oldZoom / newZoom;

        /* ---------- keep mouse position fixed ---------- */
        int texW = DiagramScreen.DIAGRAM_TEXTURE.width;
        int texH = DiagramScreen.DIAGRAM_TEXTURE.height;

        /* plot-local coordinates of the cursor */
        float pivotX = (((float) mx - (this.width  / 2f - texW / 2f) - texW * 0.5f)  * diagrams$pixelSize);
        float pivotY = ((texH * 0.5f  - ((float) my - (this.height / 2f - texH / 2f))) * diagrams$pixelSize);

        /* update pan so that the pivot stays where it is */
        diagrams$panTarget.set(
            pivotX * (1f - ratio)  + diagrams$panTarget.x * ratio,
            pivotY * (1f - ratio)  + diagrams$panTarget.y * ratio
        );

        diagrams$zoomTarget = newZoom;
        this.renderTime = Float.MAX_VALUE;
        return true;
    }

    /* ================= snap-rotation / orientation restore ================= */
    @Inject(method = "rotateDiagram", at = @At("HEAD"), cancellable = true)
    private void diagrams$snapRotate(int yawSteps, int pitchSteps, CallbackInfo ci) {
        Quaternionf oldOri = new Quaternionf(LOCAL_ORIENTATION);
        Vector3d oldCam = new Vector3d(LOCAL_CAMERA_POSITION);

        // Above 45 degrees of pitch, the yaw steps are reversed.
        if (config.pitch() > 45) yawSteps = -yawSteps;
        // Each angle snaps to the nearest multiple of 90 before stepping. For example, yaw 100
        // rounds to 1 and one step gives 180, while pitch 30 rounds to 0 and one step gives 90
        // before the clamp.
        config.setYaw   ((Math.round(config.yaw() / 90.0) + yawSteps) * 90.0);
        config.setPitch (Mth.clamp((Math.round(config.pitch() / 90.0) + pitchSteps) * 90.0, -90, 90));

        this.minecraft.getSoundManager().play(
            SimpleSoundInstance.forUI(SoundEvents.VILLAGER_WORK_CARTOGRAPHER, 1f));

        this.updateViewportOrientation();
        if (this.viewportRadius > 0) {
            diagrams$adjustPanAfterRotation(oldOri, oldCam);
        }
        this.setConfigDirty();
        // Cancelling skips the screen's own rotateDiagram entirely.
        ci.cancel();
    }

    /**
     * Keeps the plot point the panned view was centred on at the centre after the camera orbits
     * the plot centre. The old camera position minus its local z axis times radius gives that
     * centre, and the new camera sits radius away along the new orientation. The focus point
     * expressed in the new camera axes gives pan as -x/zoom and -y/zoom.
     */
    @Unique
    private void diagrams$adjustPanAfterRotation(Quaternionf oldOri, Vector3d oldPos) {
        float zoom = diagrams$zoomTarget;
        float radius = this.viewportRadius;

        /* plot centre before */
        Vector3d plotCenter = new Vector3d(oldPos)
            .sub(oldOri.transform(new Vector3d(0, 0, radius)));

        /* same screen point after if pan stayed the same */
        Vector3d orbitPt = oldOri.transform(
            new Vector3d(-diagrams$panTarget.x * zoom,
                         -diagrams$panTarget.y * zoom,
                         -radius))
            .add(oldPos);

        Vector3d newCamPos = new Vector3d(plotCenter)
            .add(LOCAL_ORIENTATION.transform(new Vector3d(0, 0, radius)));

        Vector3d delta = LOCAL_ORIENTATION.transformInverse(orbitPt.sub(newCamPos));
        float newPanX = -(float) delta.x / zoom;
        float newPanY = -(float) delta.y / zoom;

        diagrams$panTarget.set(newPanX, newPanY);
        diagrams$panSmooth.set(newPanX, newPanY);
    }

    /* ================= renderer hook ================= */
    @Inject(method = "renderContents(Ldev/ryanhcode/sable/sublevel/SubLevel;F)V",
            at = @At(value = "INVOKE",
                     target = "Lorg/joml/Matrix4f;ortho(FFFFFF)Lorg/joml/Matrix4f;",
                     shift = At.Shift.AFTER))
    private void diagrams$injectPanAndZoom(SubLevel sub, float partialTicks, CallbackInfo ci) {
        /* pixel size every frame */
        if (this.viewportRadius > 0) {
            // The viewport spans twice its radius over the texture height; for example, radius 8
            // over 256 pixels gives 0.0625. The previous value is kept while the radius is not
            // positive.
            diagrams$pixelSize = 2f * this.viewportRadius /
                                 DiagramScreen.DIAGRAM_TEXTURE.height;
        }

        /* smoothing */
        diagrams$zoomSmooth = Mth.lerp(diagrams$LERP, diagrams$zoomSmooth, diagrams$zoomTarget);
        // Each frame covers a quarter of the remaining gap; for example, zoom moving from 1 toward
        // 2 goes to 1.25, then 1.4375.
        diagrams$panSmooth.lerp(diagrams$panTarget, diagrams$LERP);

        /* apply */
        if (diagrams$panSmooth.x != 0 || diagrams$panSmooth.y != 0) {
            // Both calls post-multiply the fresh ortho matrix, so vertices are scaled before they
            // are translated. A zoom of 2 halves x and y.
            PROJECTION_MAT.translate(diagrams$panSmooth.x, diagrams$panSmooth.y, 0);
        }
        if (diagrams$zoomSmooth != 1f) {
            PROJECTION_MAT.scale(1f / diagrams$zoomSmooth, 1f / diagrams$zoomSmooth, 1f);
        }

        /* keep redrawing until smoothing has settled */
        if (Math.abs(diagrams$zoomSmooth - diagrams$zoomTarget) > diagrams$STOP
                || diagrams$panSmooth.distanceSquared(diagrams$panTarget) > diagrams$STOP * diagrams$STOP) {
            // The squared pan distance is compared with STOP squared, which avoids a square root.
            this.renderTime = Float.MAX_VALUE;
        }
    }
}
