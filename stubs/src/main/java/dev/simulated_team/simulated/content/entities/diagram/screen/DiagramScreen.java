// Stand-in for the diagram mod's diagram screen; its drawing and controls come with the
// mixin-loading issue.
package dev.simulated_team.simulated.content.entities.diagram.screen;

import net.createmod.catnip.gui.AbstractSimiScreen;

public class DiagramScreen extends AbstractSimiScreen {
    /** The plot's texture size in GUI pixels. */
    public static final Texture DIAGRAM_TEXTURE = new Texture(256, 256);

    public static final class Texture {
        public final int width;
        public final int height;

        Texture(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
