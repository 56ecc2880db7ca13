// Stand-in for the game's chat text: literal text, or a translation key resolved from the
// lang/en_us.json files that the mods carry on the class path.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Message;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import net.neoforged.fml.loading.ModsToml;

public final class Component implements Message {
    private static Map<String, String> translations;

    private final String text;
    private final String key;

    private Component(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key) {
        return new Component(null, key);
    }

    @Override
    public String getString() {
        return key == null ? text : translations().getOrDefault(key, key);
    }

    @Override
    public String toString() {
        return getString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Component c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key);
    }

    private static synchronized Map<String, String> translations() {
        if (translations != null) return translations;
        Map<String, String> all = new HashMap<>();
        try {
            // Lang files sit at assets/<namespace>/lang/en_us.json; each mod's namespace is listed
            // in its META-INF/neoforge.mods.toml, so those are the folders looked in.
            Enumeration<URL> tomls = Component.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                for (String modId : ModsToml.modIds(tomls.nextElement())) {
                    // Only the namespaces named in mods' toml files are read, so a key from the
                    // game's own language file shows as the key itself here while the game
                    // translates it; the map is also built once and never reloaded.
                    URL lang = Component.class.getClassLoader().getResource("assets/" + modId + "/lang/en_us.json");
                    if (lang == null) continue;
                    try (Reader reader = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        json.entrySet().forEach(e -> all.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        translations = all;
        return all;
    }
}
