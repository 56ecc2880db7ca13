// Stand-in for the mod loader's reading of META-INF/neoforge.mods.toml: the mod ids it declares
// and the mixin configs listed under [[mixins]]. Reads only the plain key = "value" lines.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModsToml {
    private static final Pattern ENTRY = Pattern.compile("^\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"");

    public static List<String> modIds(URL toml) {
        return values(toml, "modId");
    }

    public static List<String> mixinConfigs(URL toml) {
        return values(toml, "config");
    }

    private static List<String> values(URL toml, String key) {
        List<String> out = new ArrayList<>();
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                Matcher m = ENTRY.matcher(line);
                if (m.find() && m.group(1).equals(key)) out.add(m.group(2));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
