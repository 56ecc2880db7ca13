// Stand-in for the game's client options; only mouse sensitivity is read by the mods.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Double> sensitivity = new OptionInstance<>(0.5);

    public OptionInstance<Double> sensitivity() {
        return sensitivity;
    }
}
