/*
 * Mod entry point for the enhanced_diagrams id; its constructor does no setup, so the class only
 * supplies a shared logger and a namespaced id helper.
 */
package me.alexandru302.enhanced_diagrams;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(EnhancedDiagrams.MODID)
public class EnhancedDiagrams {
    public static final String MODID = "enhanced_diagrams";
    private static final Logger LOGGER = LogUtils.getLogger();

    public EnhancedDiagrams(IEventBus modEventBus, ModContainer modContainer) {
    }

    /**
     * Builds an id in this mod's namespace; for example, id("x") gives enhanced_diagrams:x.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
