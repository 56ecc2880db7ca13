// Stand-in for the loader's mod-bus event in which mods add HUD layers.
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    private final List<LayeredDraw.Layer> layers;

    /** Layers are added to the given list, drawn first to last. */
    public RegisterGuiLayersEvent(List<LayeredDraw.Layer> layers) {
        this.layers = layers;
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        // The id is ignored in this stub, so a repeated id adds a second layer, unlike the loader,
        // which names each layer by its id.
        layers.add(layer);
    }
}
