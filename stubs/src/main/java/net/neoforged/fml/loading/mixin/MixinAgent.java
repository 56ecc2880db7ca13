// Stand-in for the mod loader's mixin loading: a java agent that, before the mods' classes load,
// adds the mixin configs each META-INF/neoforge.mods.toml lists and has Mixin transform every class
// loaded after. A transformation that fails stops the JVM, as a broken mod stops the game.
package net.neoforged.fml.loading.mixin;

import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collections;
import net.neoforged.fml.loading.ModsToml;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class MixinAgent {
    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        MixinBootstrap.init();
        // One JVM holds the client, as in single player, so client mixins apply.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (URL toml : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            for (String config : ModsToml.mixinConfigs(toml)) Mixins.addConfiguration(config);
        }
        LoaderMixinService service = LoaderMixinService.get();
        service.enterDefaultPhase();
        IMixinTransformer transformer = service.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String path, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || redefined != null) return null;
                String name = path.replace('/', '.');
                try {
                    byte[] out = transformer.transformClassBytes(name, name, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class unpatched.
                    System.err.println("Mixin could not transform " + name + "; stopping.");
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
