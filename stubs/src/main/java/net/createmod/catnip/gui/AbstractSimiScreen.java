// Stand-in for the diagram mod's library screen base: a plain screen with a no-argument
// constructor.
package net.createmod.catnip.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class AbstractSimiScreen extends Screen {
    protected AbstractSimiScreen() {
        this(Component.literal(""));
    }

    protected AbstractSimiScreen(Component title) {
        super(title);
    }
}
