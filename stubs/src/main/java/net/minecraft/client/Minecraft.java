// Stand-in for the game client: the local player and level, window, font, options, sounds, the
// current screen, and the host's input and frame loop. Input reaches the current screen as the
// game delivers it, after the loader's cancellable screen events.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options = new Options();
    /** HUD layers, drawn in order when no screen is open. */
    public final List<LayeredDraw.Layer> guiLayers = new ArrayList<>();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private final Window window = new Window(1280, 720, 2.0);
    private final SoundManager soundManager = new SoundManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private MinecraftServer singleplayerServer;
    private BufferedImage frame;
    private double mouseX;
    private double mouseY;

    private Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Host side: starts the client with its game directory. */
    public static Minecraft start(File gameDirectory) {
        instance = new Minecraft(gameDirectory);
        // The game opens its window as it starts.
        instance.window.getWindow();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }

    /**
     * Host side: joins the integrated server as the local player, who logs in there with the same
     * uuid (a stable one per name) and the given op level and game mode.
     */
    public ServerPlayer joinWorld(MinecraftServer server, String name, int permissionLevel, GameType gameType) {
        singleplayerServer = server;
        level = new ClientLevel(Level.OVERWORLD);
        player = new LocalPlayer(MinecraftServer.offlineProfile(name));
        return server.login(name, permissionLevel, gameType);
    }

    /** Closes the old screen, opens the new one at the GUI-scaled size and posts its init event. */
    public void setScreen(Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
            NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(newScreen));
        }
    }

    public void tick() {
        // Only the Post tick event is posted here; the game posts ClientTickEvent.Pre before its
        // tick as well.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public boolean mousePressed(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        if (screen == null) return false;
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)).isCanceled()) return true;
        return screen.mouseClicked(x, y, button);
    }

    public boolean mouseDragged(double x, double y, int button) {
        double dragX = x - mouseX;
        double dragY = y - mouseY;
        mouseX = x;
        mouseY = y;
        if (screen == null) return false;
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, x, y, button, dragX, dragY)).isCanceled()) return true;
        return screen.mouseDragged(x, y, button, dragX, dragY);
    }

    public boolean mouseReleased(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        if (screen == null) return false;
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button)).isCanceled()) return true;
        return screen.mouseReleased(x, y, button);
    }

    public boolean mouseScrolled(double x, double y, double amount) {
        mouseX = x;
        mouseY = y;
        // No scroll event is posted here, unlike the game, which first posts a cancellable
        // ScreenEvent.MouseScrolled.Pre.
        return screen != null && screen.mouseScrolled(x, y, 0, amount);
    }

    public boolean keyPressed(int keyCode) {
        if (screen == null) return false;
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, keyCode, 0, 0)).isCanceled()) return true;
        // Scan code and modifiers are always 0 here, unlike the game, which passes the real ones.
        return screen.keyPressed(keyCode, 0, 0);
    }

    public boolean charTyped(char codePoint) {
        // No CharacterTyped event is posted here, unlike the game, which first posts a cancellable
        // one.
        return screen != null && screen.charTyped(codePoint, 0);
    }

    /** The image of the frame being drawn, or null between frames. */
    public BufferedImage currentFrame() {
        return frame;
    }

    /**
     * Draws one frame: the screen and its render event, or the HUD layers when no screen is open.
     */
    public BufferedImage renderFrame(float partialTick) {
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        frame = image;
        try {
            GuiGraphics graphics = new GuiGraphics(image, window.getGuiScale());
            graphics.fill(0, 0, window.getGuiScaledWidth(), window.getGuiScaledHeight(), 0xFF3A4A5C);
            if (screen != null) {
                screen.render(graphics, (int) mouseX, (int) mouseY, partialTick);
                NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, partialTick));
            } else {
                DeltaTracker delta = runsNormally -> partialTick;
                for (LayeredDraw.Layer layer : guiLayers) layer.render(graphics, delta);
            }
        } finally {
            frame = null;
        }
        return image;
    }
}
